/*
 * Builds the right-click menu for one node of the session tree. The constructor sorts the node's
 * user object into the directory or remoteFile field by its exact class, and buildMenu then adds
 * entries based on which of menuNode, remoteFile and directory are set. The handlers load a
 * ConnectConfig through the App singleton's config manager, using the file's absolute path as the
 * key. Editing and deleting mark the SessionManagerDialog busy first. Deleting also sets that
 * dialog's busy and blocked flags once the confirm dialog closes.
 */
package seldanex.ui.filetree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.FileUtil;
import seldanex.MainWindow;
import seldanex.SystemUtil;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.SessionManagerDialog;
import seldanex.ui.connect.ConnectDialog;
import seldanex.ui.connect.RdpConnectDialog;

/**
 * FileTree上的右键菜单列表
 *
 */
public class FileTreePopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 3700154994159897904L;
	SessionTree sessionTree;
	TreePath treePath;
	/**
	 * Set only when the node's user object is exactly a RemoteDirectory; at most one of directory
	 * and remoteFile is non-null.
	 */
	RemoteDirectory directory; //当前文件夹
	RemoteFile remoteFile; //活动值
	DefaultMutableTreeNode menuNode;
	SessionManagerDialog dialog;

	public FileTreePopupMenu(SessionTree fileTree, DefaultMutableTreeNode node, SessionManagerDialog floatDialog) {
		menuNode = node;
		sessionTree = fileTree;
		dialog = floatDialog;
		// The getClass().equals checks match exact classes only, so a subclass object leaves both
		// fields null. Such a node gets only the entries gated on menuNode.
		if(node != null) {
			//初始化相关属性
			if(node.getUserObject().getClass().equals(RemoteDirectory.class)) {
				directory = (RemoteDirectory)node.getUserObject();
			}else if(node.getUserObject().getClass().equals(RemoteFile.class)) {
				remoteFile = (RemoteFile)node.getUserObject();
			}
		}
		//构建菜单列表
		buildMenu();
		

	}

	/**
	 * The order of the add calls is the menu order: connect, copy address, detect, separator,
	 * edit, rename, delete.
	 */
	private void buildMenu() {

		JMenu addMenu = new JMenu("新建");
		addMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});


		JMenuItem addMenu_ssh = new JMenu("SSH连接");
		addMenu_ssh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	

			}
		});
		addMenu.add(addMenu_ssh);
		JMenuItem addMenu_rdp = new JMenu("Windows远程桌面");
		addMenu_rdp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

			}
		});
		addMenu.add(addMenu_rdp);


		if(menuNode != null) {
			//重新连接
			JMenuItem connectMenuItem = new JMenuItem("连接");
			// connectSelected works on the tree's current selection, not on menuNode.
			connectMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					//打开连接
					sessionTree.connectSelected();
				}
			});
			add(connectMenuItem);
		}


		if(remoteFile != null) {
			//复制地址
			JMenuItem copyItem = new JMenuItem("复制地址");
			copyItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					//获取当前选中的节点
					DefaultMutableTreeNode node = sessionTree.getSelectedNode();
					// The handler reads the node selected when clicked, not the node this menu was
					// built for. The entry is added only when remoteFile was set.
					if(node.getUserObject().getClass().equals(RemoteFile.class)) {
						RemoteFile file = (RemoteFile)node.getUserObject();
						// The host read from the loaded config is what FileUtil.copyText receives,
						// not the file path.
						ConnectConfig config = App.getInstance().getConfigManager().loadConfig(file.getFile().getAbsolutePath());
						FileUtil.copyText(config.getHost());
					}
				}
			});
			add(copyItem);
		}


		if(remoteFile != null) {
			//主机地址检测
			JMenuItem detectMenuItem = new JMenuItem("主机检测");
			detectMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					//获取主窗口
					MainWindow mainWindow = App.getInstance().getMainWindow();
					//获取当前选中的节点
					DefaultMutableTreeNode node = sessionTree.getSelectedNode();
					if(node.getUserObject().getClass().equals(RemoteFile.class)) {
						RemoteFile file = (RemoteFile)node.getUserObject();
						ConnectConfig config = App.getInstance().getConfigManager().loadConfig(file.getFile().getAbsolutePath());
						// Opens the config's host in the main window's address bar, passing null
						// as the second argument, then hides the session dialog.
						mainWindow.getAddressBar().openAddress(config.getHost(), null);
						dialog.setVisible(false);
					}
				}
			});
			// The detect item is created whenever remoteFile is set, but it is added to the menu
			// only when SystemUtil.getRoot() is true.
			if(SystemUtil.getRoot()) {
				add(detectMenuItem);
			}
		}

		//--------分割线---------
		if(remoteFile != null) {
			addSeparator();
			//编辑
			JMenuItem editMenuItem = new JMenuItem("编辑");
			editMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// setBusy(true) on the dialog runs before the edit dialogs are opened.
					// Deletion makes the same call before its confirm dialog.
					dialog.setBusy(true);
					// Unlike copy and detect, edit uses the remoteFile captured when the menu was
					// built, not the current selection. The file's parent folder path goes to the
					// edit dialog. TYPE_CONNECTION opens ConnectDialog, TYPE_RDP opens
					// RdpConnectDialog, and any other type opens nothing.
					ConnectConfig configFile = App.getInstance().getConfigManager().loadConfig(remoteFile.getFile().getAbsolutePath());
					if(remoteFile.getType() == ConnectConfig.TYPE_CONNECTION)
						new ConnectDialog(remoteFile.getFile().getParent(), dialog, App.getInstance().getMainWindow(), configFile);

					else if(remoteFile.getType() == ConnectConfig.TYPE_RDP)
						new RdpConnectDialog(remoteFile.getFile().getParent(), dialog, configFile);
				}
			});
			add(editMenuItem);
		}

		if(menuNode != null) {
			//重命名
			JMenuItem renameMenuItem = new JMenuItem("重命名");
			renameMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Starts in-place editing on the tree's selected path rather than on menuNode.
					sessionTree.startEditingAtPath(sessionTree.getSelectionPath());
				}
			});
			add(renameMenuItem);

			//删除
			JMenuItem removeMenuItem = new JMenuItem("删除");
			removeMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.setBusy(true);
					//获得主窗口

					MainWindow mainWindow = App.getInstance().getMainWindow();

					int result = JOptionPane.showConfirmDialog(mainWindow, "删除不可恢复,确定删除吗?", "警告", JOptionPane.YES_NO_OPTION);
					// The unbraced if covers the whole if/else-if chain, so nothing is removed
					// unless Yes is chosen. A file takes precedence over a directory. When neither
					// is set, confirming removes nothing.
					if(result == JOptionPane.YES_OPTION)
						if(remoteFile != null) {
							//配置文件
							ConnectConfig configFile = App.getInstance().getConfigManager().loadConfig(remoteFile.getFile().getAbsolutePath());
							App.getInstance().getConfigManager().removeConfig(configFile);
						}else if(directory != null) {
							String filePath = directory.getFile().getAbsolutePath();
							//删除文件夹
							App.getInstance().getConfigManager().removeDirectory(filePath);
						}




					//重新加载一遍文件树
					dialog.setBusy(false);
					// This call and setBusy(false) run even when the user declines, so the dialog
					// leaves the busy state either way.
					dialog.setBlocked(true);

				}
			});
			add(removeMenuItem);

		}


	}




}
