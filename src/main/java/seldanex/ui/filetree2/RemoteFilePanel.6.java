package seldanex.ui.filetree2;

import com.jcraft.jsch.SftpException;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import seldanex.FileUtil;
import seldanex.sftp.FtpClient;
import seldanex.sftp.OnTabChangeListener;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;

// 远程文件面板
public class RemoteFilePanel extends JPanel implements OnTabChangeListener
{
	JPanel tabBar;
	JPanel leftPanel;
	JSplitPane splitPane;
	
	// 上传文件
	// baseDirPath (上层目录)+ name
	// 得到dstPath
	public void uploadFile(String baseDirPath, String name) throws SftpException
	{
		// Joined with "/" here, then normalized before the remote stat.
		String dstPath = baseDirPath + "/" + name;
		
		// 上层dir是否存在相同的文件
		DefaultMutableTreeNode node = SshTerminalPanel.findNode(baseDirPath);
		RemoteDirectory parentDir = (RemoteDirectory) node.getUserObject();
		
		// 是否存在同名的文件夹/文件
		boolean exist = false;
		// Names are compared exactly, so any file or subdirectory with the same name blocks the
		// upload.
		for (RemoteFile f : parentDir.getFiles())
		{
			if (name.equals(f.getName()))
			{
				exist = true;
				break;
			}
		}
		for (RemoteDirectory d : parentDir.getDirectories())
		{
			if (name.equals(d.getName()))
			{
				exist = true;
				break;
			}
		}
		JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(RemoteFilePanel.this);
		
		if (exist)
		{
			JOptionPane.showMessageDialog(topFrame, "存在同名文件或目录!");
			return;
		}
		
		// 创建一个tmpFile
		File file = new File(name);
		if (file.exists())
		{
			file.delete();
		}
		try
		{
			file.createNewFile();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		File src = new File(file.getPath());
		String srcFullPath = file.getPath();
		dstPath = FileUtil.normalizePath(dstPath);
		final RemoteFile vfile = remoteFileSystem.statFile(dstPath);
		// 删除刚刚创建的
		src.delete();
		
		parentDir.getFiles().add(vfile);
		parentDir.refresh();
		final String addedPath = dstPath;
		// 表格当前显示的是上层目录时, 更新表格
		if (parentDir.getPath().equals(table.getCurrentDirectory().getDirectory().getPath()))
		{
			// Table changes are queued onto the Swing event thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					table.getCurrentDirectory().setAsTab(parentDir);
					table.addFile(addedPath);
					int row = table.getSelectedRow();
					// getSelectedRow returns -1 when nothing is selected, so there is nothing to
					// scroll to.
					if (row > -1)
					{
						table.scrollToRow(row);
					}
				}
			});
		}
	}
	
	// 暂无处理
	public void onTabChange()
	{
	}
	
	// 添加新建的文件或目录: 目录加入目录树, 文件加入表格
	public void addFile(final Component component, String baseDirPath, String name, boolean open, boolean errorDialog)
	{
		hashCode();
		FtpClient ftpClient = SshTerminalPanel.getFtpClient();
		final String message = null;
		
		String seperator = FileUtil.getSeparator(baseDirPath);
		final String path = baseDirPath + seperator + name; 
		RemoteDirectory newDir = null;
		try
		{
			// A failed open leaves newDir null, and the path is then treated as a plain file, not
			// a directory.
			newDir = ftpClient.openDirectory(path);
		} catch (SftpException e)
		{
		}
		// directory, 加入目录树
		if (newDir != null)
		{
			DefaultMutableTreeNode node = SshTerminalPanel.findNode(baseDirPath);
			if (node != null)
			{
				Object object = node.getUserObject();
				if (object != null)
				{
					RemoteDirectory dir = (RemoteDirectory) object;
					SshTerminalPanel.addDirectory(newDir, dir.getPath(), name, open);
				}
			}	
		}
		else
		{
			// file
			table.addFile(path);
			int row = table.getSelectedRow();
			// 滚动到相应的行
			if (row > -1)
			{
				table.scrollToRow(row);
			}
		}
		if (errorDialog && message != null)
		{
			JOptionPane.showMessageDialog(component, message);
		}
	}

	public void deleteSelected(Component component)
	{
		// 删除table中所有选中的文件
		int[] rows = table.getSelectedRows();
		
		// 确定要删除吗?
		int result = JOptionPane.showConfirmDialog(component, "确定要删除这些文件吗?", "警告", JOptionPane.YES_NO_OPTION);
		// Closing the dialog also counts as "no" and deletes nothing.
		if (result != JOptionPane.YES_OPTION)
		{
			return;
		}
		boolean haveFile = false;
		ArrayList<Object> fileList = new ArrayList<>();
		// 找到table中所有选中的行, 并进行删除
		for (int r : rows)
		{
			// Rows are turned into file objects before deletion, so later table changes do not
			// shift the indices.
			Object o = table.getFileAt(r);
			fileList.add(o);
		}
		// 删除选中的文件
		deleteFiles(fileList, component);
	}

	/**
	 * Wraps a single object in a list so one delete path handles both cases.
	 */
	public void deleteFiles(Object o, Component component)
	{
		ArrayList<Object> fileList1 = null;
		fileList1 = new ArrayList<>();
		fileList1.add(o);
		deleteFiles(fileList1, component);
	}
}
