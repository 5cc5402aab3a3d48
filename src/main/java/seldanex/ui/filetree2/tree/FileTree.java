/*
 * Shows a folder hierarchy as a Swing tree whose node user objects are all RemoteDirectory, listed
 * from the local disk through File or from a server through an SftpClient. It keeps a
 * FileTableModel showing the open folder. fill copies a listing into a node and reuses child nodes
 * by path. openPath lists each prefix of a path, builds missing nodes on the Swing thread, then
 * show selects the node, loads the table and notifies DirectoryListeners. Expanding an unloaded
 * node lists it, and selecting a node opens it through the RemoteFilePanel when one is set.
 */
package seldanex.ui.filetree2.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.alee.laf.text.WebTextField;

import seldanex.sftp.SftpClient;
import com.alee.laf.tree.WebTree;

import seldanex.App;
import seldanex.FileUtil;
import seldanex.RemoteFs;

import seldanex.ui.FileTreeModel;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree.FileTreeUI;
import seldanex.ui.filetree2.FileTreeCellEditor;
import seldanex.ui.filetree2.RemoteFilePanel;
import seldanex.ui.filetree2.table.FileTable;
import seldanex.ui.filetree2.table.FileTableModel;
import seldanex.ui.filetree2.tabBar.FileTreeTransferHandler;
import seldanex.ui.remote.filetree2.FileTreePopupMenu;

/**
 * The folder tree of the file manager, remote (listed over SFTP) or local. Folders load when they
 * are expanded or opened; the folder opened is shown in the table's model.
 */
public class FileTree extends WebTree<DefaultMutableTreeNode> {
	private static final long serialVersionUID = 1L;

	/**
	 * Chooses File listing over client listing. It also disables dragging and the right-click
	 * menu.
	 */
	boolean local;
	FileTableModel model;
	FileTable table;
	RemoteFilePanel panel;
	/**
	 * Must be set before any remote listing, because list calls it whenever local is false.
	 */
	SftpClient client;
	FileTreeModel treeModel;
	DefaultMutableTreeNode rootNode;
	/** The folder shown in the table. */
	RemoteDirectory current;
	/**
	 * Called in order by fire until one consumes the event.
	 */
	ArrayList<RemoteFs.DirectoryListener> listeners = new ArrayList<>();
	/**
	 * True only while show changes the selection, so the selection listener does not open the
	 * folder a second time.
	 */
	boolean adjusting;

	public FileTree(boolean local, FileTableModel model) {
		this.local = local;
		this.model = model;
		// Root is named and pathed "/" so it matches the first entry prefixes returns.
		RemoteDirectory root = local ? new RemoteDirectory(new File("/")) : new RemoteDirectory();
		root.setName("/");
		root.setPath("/");
		root.setLocal(local);
		rootNode = new DefaultMutableTreeNode(root, true);
		setUI(new FileTreeUI());
		treeModel = new FileTreeModel(rootNode) {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueForPathChanged(TreePath path, Object newValue) {
				// Edited text reaches rename trimmed, instead of replacing the node's user object.
				rename((DefaultMutableTreeNode) path.getLastPathComponent(), newValue.toString().trim());
			}
		};
		// With this set, a node is a leaf only when it disallows children, so folder nodes show an
		// expand handle before they are listed.
		treeModel.setAsksAllowsChildren(true);
		setModel(treeModel);
		FileTreeCellRenderer renderer = new FileTreeCellRenderer();
		setCellRenderer(renderer);
		setCellEditor(new FileTreeCellEditor(this, renderer, new DefaultCellEditor(new WebTextField())));
		setEditable(true);
		setTransferHandler(new FileTreeTransferHandler(this));
		setDragEnabled(!local);
		setDropMode(javax.swing.DropMode.ON);
		addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
				RemoteDirectory dir = (RemoteDirectory) node.getUserObject();
				// Lists on the calling thread, only while the folder is unloaded. On failure the
				// trace is printed and the node expands with whatever children it has.
				if (!dir.isLoaded()) {
					try {
						fill(node, list(dir.getPath()));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
		addTreeSelectionListener(e -> {
			RemoteDirectory dir = getSelectedNode() == null ? null : (RemoteDirectory) getSelectedNode().getUserObject();
			// Skips selections made by show, cleared selections and reselecting the folder already
			// shown.
			if (adjusting || dir == null || dir == current) {
				return;
			}
			if (panel != null) {
				panel.setRemotePathAsync(dir.getPath(), false, false);
			} else {
				openPath(dir.getPath(), false, false);
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				TreePath path = getPathForLocation(e.getX(), e.getY());
				// The popup opens only in remote mode, on a right-button release over a node.
				if (SwingUtilities.isRightMouseButton(e) && path != null && !local) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
					new FileTreePopupMenu(FileTree.this, path, (RemoteDirectory) node.getUserObject(), node)
							.show(FileTree.this, e.getX(), e.getY());
				}
			}
		});
	}

	/** "/a/b" gives "/", "/a", "/a/b". */
	public static ArrayList<String> prefixes(String path) {
		// Empty segments are skipped, so "//a/" gives "/" and "/a", and "" gives only "/".
		ArrayList<String> list = new ArrayList<>();
		list.add("/");
		String p = "";
		for (String s : path.split("/")) {
			if (!s.isEmpty()) {
				p = p + "/" + s;
				list.add(p);
			}
		}
		return list;
	}

	RemoteDirectory list(String path) throws Exception {
		if (local) {
			RemoteDirectory dir = new RemoteDirectory(new File(path));
			dir.refresh();
			return dir;
		}
		return client.listDirectory(path);
	}

	/** Runs on the Swing thread and waits for it. */
	static void onEdt(Runnable r) {
		// Runs directly on the Swing thread, since invokeAndWait throws an Error when called from
		// it. Exceptions from waiting are printed and swallowed.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static DefaultMutableTreeNode child(DefaultMutableTreeNode node, String path) {
		// Matches the exact path string, so "/a" and "/a/" are different folders.
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode c = (DefaultMutableTreeNode) node.getChildAt(i);
			if (((RemoteDirectory) c.getUserObject()).getPath().equals(path)) {
				return c;
			}
		}
		return null;
	}

	/** Puts a listing into the node: its lists, and one child node per folder. */
	void fill(DefaultMutableTreeNode node, RemoteDirectory listed) {
		RemoteDirectory dir = (RemoteDirectory) node.getUserObject();
		// Old children are indexed by path so already listed subtrees survive a new listing of
		// their parent.
		HashMap<String, DefaultMutableTreeNode> old = new HashMap<>();
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode c = (DefaultMutableTreeNode) node.getChildAt(i);
			old.put(((RemoteDirectory) c.getUserObject()).getPath(), c);
		}
		node.removeAllChildren();
		ArrayList<RemoteDirectory> dirs = new ArrayList<>(listed.getDirectories());
		for (int i = 0; i < dirs.size(); i++) {
			DefaultMutableTreeNode c = old.get(dirs.get(i).getPath());
			if (c == null) {
				c = new DefaultMutableTreeNode(dirs.get(i), true);
			} else {
				// the kept node (and what it has listed) takes the folder's new details
				RemoteDirectory kept = (RemoteDirectory) c.getUserObject();
				// The kept folder takes fresh details but keeps its own child nodes, lists and
				// loaded state.
				kept.setMtime(dirs.get(i).getMtime());
				kept.setPermissionsString(dirs.get(i).getPermissionsString());
				kept.setPermissions(dirs.get(i).getPermissions());
				kept.setOwner(dirs.get(i).getUid());
				// The parent's list then holds the same object as the child node, so both views
				// stay in step.
				dirs.set(i, kept);
			}
			node.add(c);
		}
		dir.setDirs(dirs);
		dir.setFiles(new ArrayList<>(listed.getFiles()));
		dir.setLoaded(true);
		// Folders missing from the new listing vanish here with their whole subtrees.
		treeModel.nodeStructureChanged(node);
	}

	/**
	 * Lists the folder (and any folder above it not yet listed), then selects it and shows it in
	 * the table. A folder that cannot be listed is told and the view stays as it was.
	 */
	public void openPath(String path, boolean scrollTo, boolean expand) {
		ArrayList<String> paths = prefixes(path);
		ArrayList<RemoteDirectory> listed = new ArrayList<>();
		for (int i = 0; i < paths.size(); i++) {
			DefaultMutableTreeNode n = findNode(paths.get(i));
			boolean last = i == paths.size() - 1;
			RemoteDirectory dir = null;
			// The target is always listed again. A prefix is listed only when its node is missing
			// or unloaded, so opening "/a/b" with "/" loaded and "/a" absent lists "/a" and "/a/b"
			// only.
			if (last || n == null || !((RemoteDirectory) n.getUserObject()).isLoaded()) {
				try {
					dir = list(paths.get(i));
				} catch (Exception e) {
					// A folder above may be closed to listing while the path itself opens.
					if (last) {
						e.printStackTrace();
						SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, "打开文件夹失败!\n" + e));
						return;
					}
				}
			}
			// Holds one entry per prefix, null where nothing was listed, so indexes match paths.
			listed.add(dir);
		}
		// Listing ran on the calling thread, and tree changes happen on the Swing thread while
		// this thread waits.
		onEdt(() -> {
			DefaultMutableTreeNode node = rootNode;
			for (int i = 0; i < paths.size(); i++) {
				if (i > 0) {
					DefaultMutableTreeNode c = child(node, paths.get(i));
					if (c == null) {
						// Missing nodes are placeholders that stay unloaded unless their listing
						// is filled in below.
						RemoteDirectory d = local ? new RemoteDirectory(new File(paths.get(i))) : new RemoteDirectory();
						d.setName(FileUtil.getName(paths.get(i)));
						d.setPath(paths.get(i));
						d.setLocal(local);
						c = new DefaultMutableTreeNode(d, true);
						treeModel.insertNodeInto(c, node, node.getChildCount());
					}
					node = c;
				}
				if (listed.get(i) != null) {
					fill(node, listed.get(i));
				}
			}
			show(node, scrollTo, expand);
		});
	}

	void show(DefaultMutableTreeNode node, boolean scrollTo, boolean expand) {
		// The table is loaded before selecting, so listeners see the new folder already shown.
		current = (RemoteDirectory) node.getUserObject();
		model.setDirectory(current);
		TreePath tp = new TreePath(node.getPath());
		// adjusting covers only this selection change.
		adjusting = true;
		setSelectionPath(tp);
		adjusting = false;
		if (expand) {
			expandPath(tp);
		}
		if (scrollTo) {
			scrollPathToVisible(tp);
		}
		// Listeners hear DIRECTORY_CHANGED after the tree and table show the folder.
		fire(RemoteFs.DirectoryEvent.DIRECTORY_CHANGED, current);
		if (panel != null) {
			panel.navigateTo(current.getPath());
		}
	}

	public void selectPath(String path, boolean scrollTo, boolean expand) {
		openPath(path, scrollTo, expand);
	}

	public void locatePath(String path, boolean scrollTo, boolean expand) {
		openPath(path, scrollTo, expand);
	}

	/** A new listing of a folder: the tree, and the table when it shows that folder. */
	public void setListing(RemoteDirectory listed) {
		onEdt(() -> {
			DefaultMutableTreeNode node = findNode(listed.getPath());
			// A listing of a folder with no node is dropped.
			if (node == null) {
				return;
			}
			fill(node, listed);
			RemoteDirectory dir = (RemoteDirectory) node.getUserObject();
			// The table reloads only when the listing is for the folder it shows.
			if (dir == current) {
				model.setDirectory(current);
			}
			fire(RemoteFs.DirectoryEvent.DIRECTORY_LOADED, dir);
		});
	}

	public void showDirectory(RemoteDirectory listed) {
		setListing(listed);
	}

	void fire(int type, RemoteDirectory dir) {
		RemoteFs.DirectoryEvent event = new RemoteFs.DirectoryEvent(type, dir);
		// Iterates over a copy, so a listener may add listeners while the event is being handled.
		for (RemoteFs.DirectoryListener l : new ArrayList<>(listeners)) {
			l.onDirectoryEvent(event);
			if (event.isConsumed()) {
				break;
			}
		}
	}

	public DefaultMutableTreeNode findNode(String path) {
		DefaultMutableTreeNode node = rootNode;
		ArrayList<String> paths = prefixes(path);
		// Walks down one prefix at a time, giving the root for "/" and null as soon as a level has
		// no node.
		for (int i = 1; i < paths.size() && node != null; i++) {
			node = child(node, paths.get(i));
		}
		return node;
	}

	/** Shows a folder made in parentPath; open also opens it. */
	public void addDirectory(RemoteDirectory newDir, String parentPath, String name, boolean open) {
		DefaultMutableTreeNode parent = findNode(parentPath);
		if (parent == null) {
			return;
		}
		RemoteDirectory dir = (RemoteDirectory) parent.getUserObject();
		// A folder already shown is not added twice. A new one joins the parent's list and is
		// inserted as the last child.
		if (child(parent, newDir.getPath()) == null) {
			newDir.setName(name);
			dir.getDirectories().add(newDir);
			treeModel.insertNodeInto(new DefaultMutableTreeNode(newDir, true), parent, parent.getChildCount());
		}
		// The table reloads when the parent is the folder shown.
		if (dir == current) {
			model.setDirectory(current);
		}
		if (open) {
			openPath(newDir.getPath(), true, true);
		}
	}

	/** Drops a deleted or moved file or folder from the tree and the table. */
	public void removePath(String path) {
		DefaultMutableTreeNode node = findNode(path);
		// The root node is never removed.
		if (node != null && node != rootNode) {
			treeModel.removeNodeFromParent(node);
		}
		// The parent folder's own lists drop the entry as well. The table drops a row only when it
		// lists that path.
		DefaultMutableTreeNode parent = findNode(FileUtil.getParent(path));
		if (parent != null) {
			((RemoteDirectory) parent.getUserObject()).removeChild(path);
		}
		model.removePath(path);
	}

	/** After a move on the server: the source goes, the target folder is listed again. */
	public void transfer(String src, String dstDir, boolean b) {
		// The source goes at once on the calling thread. The target is listed on App.executor and
		// applied through setListing.
		removePath(src);
		App.executor.execute(() -> {
			try {
				setListing(list(dstDir));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/** The renamed file, under its new path and name. */
	public RemoteFile create(String oldPath, String newPath, String newName) {
		DefaultMutableTreeNode parent = findNode(FileUtil.getParent(oldPath));
		if (parent == null) {
			return null;
		}
		// The file object is changed in place, so table rows holding it show the new name. Null
		// comes back when the parent node or the file is not found.
		for (RemoteFile f : ((RemoteDirectory) parent.getUserObject()).getFiles()) {
			if (f.getPath().equals(oldPath)) {
				f.setPath(newPath);
				f.setName(newName);
				return f;
			}
		}
		return null;
	}

	/** The renamed folder; its node is listed again when next opened. */
	public RemoteDirectory create(String oldPath, String newPath, String newName, boolean b, RemoteDirectory old, Object o) {
		DefaultMutableTreeNode node = findNode(oldPath);
		RemoteDirectory dir = node != null ? (RemoteDirectory) node.getUserObject() : old;
		// The node's folder and the given old folder both take the new path and name. They may be
		// the same object.
		for (RemoteDirectory d : new RemoteDirectory[] { dir, old }) {
			if (d != null) {
				d.setPath(newPath);
				d.setName(newName);
			}
		}
		if (node != null) {
			// Child nodes still carry the old path prefix, so they are dropped and the folder is
			// marked unloaded to be listed again.
			dir.setLoaded(false);
			node.removeAllChildren();
			treeModel.nodeStructureChanged(node);
		}
		return dir;
	}

	/** In-place rename of a folder node (the cell editor's value). */
	void rename(DefaultMutableTreeNode node, String name) {
		RemoteDirectory dir = (RemoteDirectory) node.getUserObject();
		// Ignores the root, an empty name and an unchanged name.
		if (node == rootNode || name.isEmpty() || name.equals(dir.getName())) {
			return;
		}
		String oldPath = dir.getPath();
		String parent = FileUtil.getParent(oldPath);
		// A folder "/a/b" renamed to "c" gets the new path "/a/c".
		String newPath = FileUtil.normalizePath(parent + "/" + name);
		try {
			if (local) {
				// A false result from renameTo becomes an IOException, so both modes report
				// through the same dialog.
				if (!new File(oldPath).renameTo(new File(newPath))) {
					throw new IOException(newPath);
				}
			} else {
				client.rename(oldPath, newPath);
			}
			create(oldPath, newPath, name, true, dir, null);
			// The table reloads when it shows the renamed folder's parent, to show the new name.
			if (current != null && parent.equals(current.getPath())) {
				model.setDirectory(current);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString());
		}
	}

	/** Nodes are found by walking the tree, so a new node needs no registering. */
	public void addNode(DefaultMutableTreeNode node, RemoteFile file) {
	}

	/** The folder shown in the table. */
	public RemoteDirectory getRoot() {
		// Returns the open folder, not the root node.
		return current;
	}

	public void addFileTreeListener(RemoteFs.DirectoryListener l) {
		listeners.add(l);
	}

	public void setPanelVisible(boolean b) {
		// Only toggles whether the root node is shown.
		setRootVisible(b);
	}

	public void setTable(FileTable table) {
		this.table = table;
	}

	public void setPanel(RemoteFilePanel panel) {
		this.panel = panel;
	}

	public RemoteFilePanel getFileOperator() {
		return panel;
	}

	public void setLocalMode(boolean local) {
		this.local = local;
	}

	public SftpClient getClient() {
		return client;
	}

	public SftpClient getFtpClient() {
		return client;
	}

	public void setClient(SftpClient client) {
		this.client = client;
	}
}
