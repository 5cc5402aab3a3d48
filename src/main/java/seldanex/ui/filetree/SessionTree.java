/*
 * Builds a tree of folders and connection files from SessionStore.rootPath through the config
 * manager's list, and keeps a map from absolute path to node in step with it. refresh rebuilds
 * everything, refreshNode reloads one folder recursively, and refreshFolder reloads a path's
 * parent and then selects the path. In-place edits go through the model to rename. The mouse
 * places the hover toolbar once attachTo has supplied a SessionTreeView, opens the session menu on
 * a right click and connects on a double click.
 */
package seldanex.ui.filetree;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DropMode;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.alee.laf.tree.WebTree;

import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.FileUtil;
import seldanex.MainWindow;
import seldanex.SessionStore;

import seldanex.ui.FileTreeModel;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.SessionListPanel;
import seldanex.ui.SessionTreeView;

/**
 * The session tree: the folders and saved connections under SessionStore.rootPath. A row under the
 * mouse gets the hover toolbar, a right click the session menu, a double click connects, and a
 * drag moves a connection or folder into another folder.
 */
public class SessionTree extends WebTree<DefaultMutableTreeNode> {

	private static final long serialVersionUID = 1L;

	SessionListPanel listPanel;
	SessionTreeView treeView;
	/** Node of each shown file or folder, by absolute path. */
	Map<String, DefaultMutableTreeNode> nodes = new HashMap<String, DefaultMutableTreeNode>();
	/**
	 * valueForPathChanged is overridden so an edit renames on disk or in the config instead of
	 * replacing the node's user object.
	 */
	FileTreeModel model = new FileTreeModel(new DefaultMutableTreeNode()) {
		private static final long serialVersionUID = 1L;

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
			rename((DefaultMutableTreeNode) path.getLastPathComponent(), newValue.toString().trim());
		}
	};

	public SessionTree(SessionListPanel listPanel) {
		this.listPanel = listPanel;
		setModel(model);
		// Leaf status then comes from allowsChildren: an empty folder, created with true, still
		// shows as a folder, and a connection, created with false, shows as a leaf.
		model.setAsksAllowsChildren(true);
		setEditable(true);
		setDragEnabled(true);
		// ON drops onto a node, not between rows.
		setDropMode(DropMode.ON);
		setTransferHandler(new FileTreeTransferHandler(this));
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int row = getRowForLocation(e.getPoint());
				// A row of -1 means the pointer is over no row; treeView stays null until
				// attachTo.
				if (row >= 0 && treeView != null) {
					Rectangle bounds = getRowBounds(row);
					int width = treeView.getToolbar().getPreferredSize().width;
					// The toolbar is right-aligned on the hovered row: a tree 300 wide with an
					// 80-wide toolbar gives x 220.
					treeView.getTreeLayout().placeToolbar(new Rectangle(getWidth() - width, bounds.y, width, bounds.height), getNodeForRow(row));
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				DefaultMutableTreeNode node = getNodeForLocation(e.getPoint());
				if (node != null && SwingUtilities.isRightMouseButton(e)) {
					// Selecting the node first makes the menu act on the clicked row.
					setSelectedNode(node);
					new FileTreePopupMenu(SessionTree.this, node, listPanel.getFloatDialog()).show(SessionTree.this, e.getX(), e.getY());
				} else if (node != null && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					cancelEditing();
					connectSelected();
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		refresh();
	}

	@Override
	public void updateUI() {
		setUI(new FileTreeUI());
	}

	public void attachTo(SessionTreeView treeView) {
		this.treeView = treeView;
	}

	public int getRowForLocation(Point point) {
		return getRowForLocation(point.x, point.y);
	}

	/** Connects the selected SSH connection in a new terminal tab. */
	public void connectSelected() {
		DefaultMutableTreeNode node = getSelectedNode();
		// The exact class match means a RemoteDirectory never connects; only TYPE_CONNECTION
		// entries open a tab.
		if (node != null && node.getUserObject().getClass().equals(RemoteFile.class)
				&& ((RemoteFile) node.getUserObject()).getType() == ConnectConfig.TYPE_CONNECTION) {
			MainWindow mainWindow = App.getInstance().getMainWindow();
			mainWindow.openTab(mainWindow.createNewTab(), ((RemoteFile) node.getUserObject()).getPath(), true);
		}
	}

	/** Reads the whole tree from disk again and selects what was selected, else the root. */
	public void refresh() {
		DefaultMutableTreeNode old = getSelectedNode();
		// The selection is kept as a path because the nodes are rebuilt; the path finds the new
		// node through the map.
		String selected = old == null ? null : ((RemoteFile) old.getUserObject()).getPath();
		// Clearing first stops the paths of deleted files from resolving to stale nodes.
		nodes.clear();
		RemoteDirectory rootDir = new RemoteDirectory(new File(SessionStore.rootPath));
		rootDir.setDisplayName("全部");
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootDir, true);
		nodes.put(rootDir.getPath(), root);
		model.setRoot(root);
		refreshNode(root);
		DefaultMutableTreeNode node = selected == null ? null : findNodeByPath(selected);
		setSelectedNode(node != null ? node : root);
	}

	/** Shows the folder of this path with its new content, and selects the path. */
	public void refreshFolder(String path) {
		// A path whose parent folder has no node changes nothing.
		DefaultMutableTreeNode parent = findNodeByPath(new File(path).getParent());
		if (parent != null) {
			refreshNode(parent);
			DefaultMutableTreeNode node = findNodeByPath(path);
			if (node != null) {
				setSelectedNode(node);
			}
		}
	}

	/** Reads a folder node's folders and connections from disk again. */
	public void refreshNode(DefaultMutableTreeNode node) {
		if (node == null) {
			return;
		}
		RemoteDirectory dir = (RemoteDirectory) node.getUserObject();
		// Children leave the map, with all their descendants, before they leave the tree.
		for (int i = 0; i < node.getChildCount(); i++) {
			forget((DefaultMutableTreeNode) node.getChildAt(i));
		}
		node.removeAllChildren();
		// The folder's children list is rebuilt in the same order as the nodes.
		dir.getChildren().clear();
		for (File file : App.getInstance().getConfigManager().list(dir.getPath())) {
			DefaultMutableTreeNode child;
			if (file.isDirectory()) {
				RemoteDirectory sub = new RemoteDirectory(file);
				child = new DefaultMutableTreeNode(sub, true);
				node.add(child);
				dir.getChildren().add(sub);
				nodes.put(sub.getPath(), child);
				refreshNode(child);
			} else {
				RemoteFile entry = new RemoteFile(file);
				FileUtil.addFile(entry);
				child = new DefaultMutableTreeNode(entry, false);
				node.add(child);
				dir.getChildren().add(entry);
				nodes.put(entry.getPath(), child);
			}
		}
		model.nodeStructureChanged(node);
		// Every reload ends with all rows expanded.
		expandAll();
	}

	void forget(DefaultMutableTreeNode node) {
		nodes.remove(((RemoteFile) node.getUserObject()).getPath());
		for (int i = 0; i < node.getChildCount(); i++) {
			forget((DefaultMutableTreeNode) node.getChildAt(i));
		}
	}

	public DefaultMutableTreeNode findNodeByPath(String path) {
		return nodes.get(path);
	}

	/**
	 * Only the map entry goes; the node stays in the tree.
	 */
	public void removeNodeByPath(String path) {
		nodes.remove(path);
	}

	public void addNode(DefaultMutableTreeNode node, RemoteFile file) {
		// The node is registered here but not inserted into the model.
		FileUtil.addFile(file);
		nodes.put(file.getPath(), node);
	}

	/** Records a moved folder in its new parent folder. */
	public void addDirectoryNode(RemoteDirectory dir) {
		DefaultMutableTreeNode parent = findNodeByPath(dir.getFile().getParent());
		if (parent != null) {
			((RemoteDirectory) parent.getUserObject()).getChildren().add(dir);
		}
	}

	/** Puts a folder's node at this place and reads its content. */
	public DefaultMutableTreeNode insertNode(DefaultMutableTreeNode parent, RemoteDirectory dir, int index) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(dir, true);
		model.insertNodeInto(node, parent, index);
		nodes.put(dir.getPath(), node);
		// The node is inserted and announced to the model before its content is read into it.
		refreshNode(node);
		return node;
	}

	/** In-place rename: a folder is renamed on disk, a connection gets the new name. */
	void rename(DefaultMutableTreeNode node, String name) {
		RemoteFile entry = (RemoteFile) node.getUserObject();
		// The edit text arrives trimmed, so a blank name is ignored, as is any edit of the root.
		if (name.isEmpty() || node.isRoot()) {
			return;
		}
		if (entry instanceof RemoteDirectory) {
			entry.getFile().renameTo(new File(entry.getFile().getParentFile(), name));
		} else {
			// A connection keeps its file; only the name stored in its config changes, and a
			// failed save is printed.
			ConnectConfig config = App.getInstance().getConfigManager().loadConfig(entry.getPath());
			config.setName(name);
			try {
				App.getInstance().getConfigManager().saveConnectConfig(config);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The path to reselect uses the new name for a folder and entry.getName() for a
		// connection; for example, renaming folder a/old to new refreshes a and selects a/new.
		refreshFolder(new File(entry.getFile().getParentFile(), entry instanceof RemoteDirectory ? name : entry.getName()).getAbsolutePath());
	}
}
