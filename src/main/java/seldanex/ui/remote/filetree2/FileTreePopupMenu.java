/*
 * Builds the right-click menu for a node of a remote file tree. The menu offers new folder,
 * rename, delete, copy path and two refresh items. The constructor picks the target directory from
 * the clicked tree path, and that directory decides which items are enabled. Creating, deleting
 * and listing run on App.executor, off the Swing event thread, and their failures are printed and
 * shown in a message dialog. Rename instead starts the tree's in-place editor on the node.
 */
package seldanex.ui.remote.filetree2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import seldanex.App;

import seldanex.sftp.SftpClient;
import seldanex.FileUtil;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.filetree2.tree.FileTree;

public class FileTreePopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 3700154994159897904L;
	FileTree tabWrap;
	TreePath tabBar;
	RemoteDirectory leftPanel;
	DefaultMutableTreeNode activeTab;

	/**
	 * dir and node are only defaults. When onPath is non-null, its last component replaces node.
	 * Its user object replaces dir only if that object's class is exactly RemoteDirectory, so a
	 * subclass leaves dir in place. This must finish before buildMenu, because enabled states are
	 * fixed when the items are built.
	 */
	public FileTreePopupMenu(FileTree fileTree, TreePath onPath, RemoteDirectory dir, DefaultMutableTreeNode node) {
		tabBar = onPath;
		tabWrap = fileTree;
		this.leftPanel = dir;
		this.activeTab = node;
		if (onPath != null) {

			activeTab = (DefaultMutableTreeNode) onPath.getLastPathComponent();
			if (activeTab.getUserObject().getClass().equals(RemoteDirectory.class)) {
				leftPanel = (RemoteDirectory) activeTab.getUserObject();
			}
		}
		buildMenu();
	}

	private void buildMenu() {
		JMenuItem addMenuItem = new JMenuItem("新建文件夹");
		// Disabled when no directory was resolved, so the handler below can use leftPanel without
		// a null check.
		addMenuItem.setEnabled(leftPanel != null);
		addMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog(tabWrap.getParent(), "文件夹名称: ");
				// Only a cancelled dialog (null) or an empty string is rejected. A name made of
				// spaces is passed on unchanged.
				if (name == null || name.equals("")) {
					return;
				}

				// 启动线程新建文件夹
				App.executor.execute(new Runnable() {
					public void run() {
						tabWrap.getFtpClient();
						String message = null;
						String seperator = FileUtil.getSeparator(leftPanel.getPath());
						String parent = (leftPanel.getPath() + seperator + name);
						try {
							// Creates the folder under the directory's current path. Any exception
							// becomes the message shown below.
							tabWrap.getFileOperator().createFolder(tabWrap.getParent(), leftPanel.getPath(), name, true,
									true);
						} catch (Exception e1) {
							e1.printStackTrace();
							message = "创建失败!\n" + e1;
						}
						if (message != null) {
							JOptionPane.showMessageDialog(tabWrap, message);
						}

					}
				});

			}
		});
		add(addMenuItem);

		JMenuItem renameMenuItem = new JMenuItem("重命名");
		renameMenuItem.setEnabled(leftPanel != null);
		renameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tabWrap.startEditingNode(activeTab);

			}
		});
		add(renameMenuItem);

		JMenuItem removeMenuItem = new JMenuItem("删除");
		// Also disabled for the root directory, so the root can't be deleted from this menu.
		removeMenuItem.setEnabled(leftPanel != null && !leftPanel.isRoot());
		removeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int result = JOptionPane.showConfirmDialog(tabWrap.getParent(), "确定要删除文件夹吗?", "警告",
						JOptionPane.YES_NO_OPTION);
				// YES_OPTION and OK_OPTION are both 0, so choosing Yes continues. No or closing
				// the dialog returns without deleting.
				if (result != JOptionPane.OK_OPTION) {
					return;
				}

				// 启动线程删除文件夹
				App.executor.execute(new Runnable() {
					public void run() {
						tabWrap.getFileOperator().deleteFolder(leftPanel, tabWrap.getParent());

					}
				});

			}
		});
		add(removeMenuItem);

		addSeparator();

		// This item is never disabled, which is why its handler checks leftPanel for null itself.
		JMenuItem copyPathItem = new JMenuItem("复制路径");
		add(copyPathItem);
		copyPathItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (leftPanel != null) {
					FileUtil.copyText(leftPanel.getPath());
				}
			}
		});

		addSeparator();

		JMenuItem refreshMenuItem = new JMenuItem("刷新");
		refreshMenuItem.setEnabled(leftPanel != null);
		refreshMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				App.executor.execute(new Runnable() {
					// A field of this anonymous Runnable, so each click gets its own error state.
					String errorMessage = null;

					public void run() {
						SftpClient ftpClient = tabWrap.getFtpClient();
						String path = leftPanel.getPath();
						try {
							RemoteDirectory lsDir = null;
							// Lists the directory again over SFTP and hands the fresh listing to
							// the tree to display.
							lsDir = ftpClient.listDirectory(path);
							tabWrap.showDirectory(lsDir);
						} catch (Exception e1) {
							e1.printStackTrace();
							errorMessage = "刷新失败!\n" + e1;
						}
						if (errorMessage != null) {
							JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(tabWrap), errorMessage);
						}
					}
				});
			}
		});
		add(refreshMenuItem);

		// Runs the same listing and display as the plain refresh. Only the failure text differs.
		JMenuItem refreshMenuItem2 = new JMenuItem("刷新(重建)");
		refreshMenuItem2.setEnabled(leftPanel != null);
		refreshMenuItem2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				App.executor.execute(new Runnable() {
					String errorMessage = null;

					public void run() {
						SftpClient ftpClient = tabWrap.getFtpClient();
						String path = leftPanel.getPath();
						try {
							RemoteDirectory lsDir = null;
							lsDir = ftpClient.listDirectory(path);
							tabWrap.showDirectory(lsDir);
						} catch (Exception e1) {
							e1.printStackTrace();
							errorMessage = "刷新失败(重建)!\n" + e1;
						}
						if (errorMessage != null) {
							JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(tabWrap), errorMessage);
						}
					}
				});
			}
		});
		add(refreshMenuItem2);
	}
}
