package seldanex.ui.filetree2;

import com.jediterm.terminal.ui.JediTermWidget;
import java.awt.Component;
import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import seldanex.App;
import seldanex.FileTree;
import seldanex.FileUtil;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.progress.ProgressDialog;

public class RemoteFilePanel extends JPanel implements FileTree.Callback {

	JPanel leftPanel;
	JediTermWidget selectedBorder;

	public void downloadSelected() {
		ArrayList<FileTree.Entry> fileListAll = new ArrayList<FileTree.Entry>();
		int[] rows = fileTable.getSelectedRows();
		String srcBaseDir = null;
		for (int r : rows) {
			Object o = fileTable.getRowItem(r);
			if (o.getClass().equals(RemoteDirectory.class)) {
				RemoteDirectory dir = (RemoteDirectory) o;
				FileTree.FtpClient ftpClient = SshTerminalPanel.getFtpClient();

				String path = dir.getPath();
				ArrayList<FileTree.Entry> fileList = new ArrayList<FileTree.Entry>();
				ProgressDialog dialog = new ProgressDialog(SwingUtilities.getWindowAncestor(this));

				// 读取目录列表
				String message = null;
				try {
					// Recursive listing fills fileList with files and directories; on failure
					// fileList may be partial and is still queued below.
					ftpClient.listFiles(path, fileList, dialog, true);
				} catch (Exception e1) {
					// 读取目录失败
					e1.printStackTrace();
					message = "打开文件夹失败!\n" + e1;
				}

				if (message != null) {
					JOptionPane.showMessageDialog(this, message);
				} else {
					dialog.setVisible(false);
				}

				fileListAll.addAll(fileList);
				// The base dir is taken from the first selected row only; later rows reuse it.
				if (srcBaseDir == null) {
					srcBaseDir = FileUtil.getBaseDir(dir.getPath());
				}

			} else if (o.getClass().equals(RemoteFile.class)) {
				RemoteFile file = (RemoteFile) o;

				String path = file.getPath();
				fileListAll.add(new FileTree.Entry(path, file.getName(), false));
				if (srcBaseDir == null) {
					srcBaseDir = FileUtil.getBaseDir(file.getPath());
				}
			}
		}

		for (FileTree.Entry file : fileListAll) {
			String dstBaseDir = App.getInstance().getTaskManager().getDownloadDir();

			String srcPath = file.getPath();
			// Relative path below the first selection's parent dir; assumes every selected item
			// shares that prefix, else the substring offsets are wrong or throw.
			String rpath = srcPath.substring(srcBaseDir.length());

			// Remote paths use "/"; on Windows they are rewritten to backslashes before joining
			// with the local base.
			if (File.separator.equals("\\")) {
				rpath = rpath.replaceAll("/", "\\\\");
			}

			String dstPath = dstBaseDir + File.separator + rpath;
			// Skips any entry whose resolved local path escapes the download dir, e.g. a remote
			// name containing "../".
			if (!isInsideDir(dstBaseDir, dstPath)) {
				continue;
			}
			if (!file.isDirectory()) { //不是文件夹
				TransferTask task = new TransferTask(SshTerminalPanel.getConnection().getSession(), SshTerminalPanel.getConnection().getChannel(),
						srcBaseDir, dstBaseDir, srcPath, dstPath, true);
				task.setDisplayName(file.getName());
				App.getInstance().getExecutor().addTask(task);
			} else {
				File localFile = new File(dstPath);
				localFile.mkdirs();
			}
		}
	}

	/**
	 * Compares normalized absolute paths by element, so "/dl2/x" is not inside "/dl"; an
	 * unparsable path counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			Path base = Paths.get(baseDir).toAbsolutePath().normalize();
			Path target = Paths.get(path).toAbsolutePath().normalize();
			return target.startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	public void uploadFiles(Component relate) {
		JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(this);

		SshTerminalPanel.getFtpClient();

		String message = null;
		RemoteDirectory remoteDir = normalBorderColor.getRemoteDir();
		// Nothing to upload into without a remote directory.
		if (remoteDir == null) {
			return;
		}
		remoteDir.getPath();

		FileSelectDialog dialog = new FileSelectDialog(topFrame, "选择上传文件");
		dialog.setLocationRelativeTo(topFrame);

		dialog.setVisible(true);
		int result = dialog.getResult();

		if (result == FileTree.Callback.APPROVE) {
			String srcBaseDir = dialog.getSourceDir(); // 源目录
			String dstBaseDir = SshTerminalPanel.getWorkingDirectory().getPath();// 目标目录

			// 队列文件列表
			ArrayList<Object> selectedList = dialog.getSelectedList();
			if (selectedList.size() > 0) {
				for (Object o : selectedList) {
					String sb = srcBaseDir;
					File file = FileUtil.toFile(o);
					String srcPath = file.getAbsolutePath();
					// 不在源目录下的文件以其父目录为基准
					if (!srcPath.startsWith(srcBaseDir)) {
						sb = file.getParent();
					}
					uploadItem(sb, dstBaseDir, o);
				}
			}

		}

	}

}
