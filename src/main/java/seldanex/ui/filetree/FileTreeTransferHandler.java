/*
 * Moves files and folders in a Swing file tree by drag and drop, and changes both the tree model
 * and the disk. createTransferable stores the first selected node in the sourceNode field and
 * packs copies of the selection. canImport uses that field to refuse drops into the node's own
 * subtree, onto a file, or back where it already is. importData removes the node, copies the file
 * or folder to the target directory and deletes the source when the folders differ, then inserts a
 * new node at the drop index. exportDone clears sourceNode, so the field holds the source for one
 * drag only, and importData refuses any drop made without it.
 */
package seldanex.ui.filetree;

import com.alee.utils.FileUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import seldanex.App;
import seldanex.FileUtil;
import seldanex.event.ConnectionChangeEvent;

import seldanex.ui.FileTreeModel;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;

public class FileTreeTransferHandler extends TransferHandler {
	private static final long serialVersionUID = -1772326571493379629L;

	/**
	 * JVM-local flavor whose representation class is DefaultMutableTreeNode[], so within one JVM
	 * the array passes as the same object; it is the only flavor NodesTransferable offers.
	 */
	DataFlavor nodesFlavor;

	/**
	 * Never put into flavors, so NodesTransferable never offers it; importData tests for it only
	 * on transferables from elsewhere.
	 */
	DataFlavor remoteFileFlavor;

	/**
	 * Its one slot is filled with nodesFlavor by the constructor.
	 */
	DataFlavor[] flavors = new DataFlavor[1];

	/**
	 * Originals of the top-level copies, filled by createTransferable in the same order as the
	 * packed array.
	 */
	DefaultMutableTreeNode[] nodesToRemove;

	/**
	 * First selected node of the current drag. createTransferable sets it and exportDone clears
	 * it, so null means the drag did not start in this tree.
	 */
	DefaultMutableTreeNode sourceNode;

	SessionTree fileTree;

	/**
	 * If a flavor class cannot be found, the message is printed and the flavor fields stay null.
	 */
	public FileTreeTransferHandler(SessionTree tree) {
		this.fileTree = tree;
		try {
			String mimeType = DataFlavor.javaJVMLocalObjectMimeType
					+ ";class=\"" + javax.swing.tree.DefaultMutableTreeNode[].class.getName() + "\"";
			nodesFlavor = new DataFlavor(mimeType);
			flavors[0] = nodesFlavor;

			String mimeType2 = DataFlavor.javaJVMLocalObjectMimeType
					+ ";class=\"" + RemoteFile.class.getName() + "\"";
			remoteFileFlavor = new DataFlavor(mimeType2);
		} catch (ClassNotFoundException e) {
			System.out.println("ClassNotFound: " + e.getMessage());
		}
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {
		if (!support.isDrop()) {
			return false;
		}
		// A drop location on no row has no path; it is refused and not shown.
		if (((JTree.DropLocation) support.getDropLocation()).getPath() == null) {
			return false;
		}
		FileTreeUI wui = (FileTreeUI) this.fileTree.getUI();
		support.setShowDropLocation(true);

		// A transferable offering both tree nodes and remote files but no file list is refused;
		// NodesTransferable offers only nodesFlavor, so its own drags never hit this.
		if (support.isDataFlavorSupported(nodesFlavor) && support.isDataFlavorSupported(remoteFileFlavor)
				&& !support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return false;
		}
		JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
		TreePath destPath = dropLocation.getPath();

		boolean insert = false;
		if (dropLocation.getChildIndex() > -1) {
			insert = true;
		}

		// sourceNode is set only by createTransferable in this handler, so drags started elsewhere
		// skip every check below and are accepted on any row.
		if (sourceNode != null) {
			// 源node的path
			TreePath srcPath = new TreePath(sourceNode.getPath());
			// isDescendant is true when destPath equals srcPath or lies below it, so dragging /a
			// onto /a or /a/b is refused.
			if (srcPath.isDescendant(destPath)) {
				return false;
			}

			// dropping a node right before or after itself within the same parent changes nothing
			if (destPath != null && destPath.isDescendant(srcPath) && srcPath.getParentPath().equals(destPath)
					&& !wui.isXiuzheng()) {
				// Example: with the source at index 2 of its parent, child index 2 or 3 is
				// refused, since either puts it back at index 2 once it is removed.
				if ((dropLocation.getChildIndex() == sourceNode.getParent().getIndex(sourceNode))
						|| (dropLocation.getChildIndex() == sourceNode.getParent().getIndex(sourceNode) + 1)) {
					return false;
				}
			}

			// Classes are compared with equals, so only the exact classes match; a subclass of
			// RemoteDirectory or RemoteFile passes none of the tests below.
			Class srcClass = sourceNode.getUserObject().getClass();
			JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();
			int childIndex = dl.getChildIndex();
			TreePath dest = dl.getPath();
			DefaultMutableTreeNode dstNode2 = (DefaultMutableTreeNode) dest.getLastPathComponent();

			Class dstClass = dstNode2.getUserObject().getClass();
			if (srcClass.equals(RemoteDirectory.class) && dstClass.equals(RemoteFile.class)) {
				return false;
			}
			if (srcClass.equals(RemoteFile.class) && dstClass.equals(RemoteFile.class)) {
				return false;
			}

			// A drop on the row of the folder that already holds the node, rather than between
			// rows, is refused because nothing would move.
			if (srcPath.getParentPath().equals(destPath)
					&& ((srcClass.equals(RemoteFile.class) && dstClass.equals(RemoteDirectory.class))
							|| (srcClass.equals(RemoteDirectory.class) && dstClass.equals(RemoteDirectory.class)))
					&& childIndex == -1) {
				return false;
			}
			// Unless isXiuzheng is true, the target row must hold a RemoteDirectory or a
			// RemoteFile.
			if (!dstClass.equals(RemoteDirectory.class) && !dstClass.equals(RemoteFile.class) && !wui.isXiuzheng()) {
				return false;
			}

		}

		return true;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {

		JTree tree = (JTree) c;
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null) {
			// List<DefaultMutableTreeNode> is the thing you pack and drag
			List<DefaultMutableTreeNode> newNodeList = new ArrayList<>();
			List<DefaultMutableTreeNode> toRemove = new ArrayList<>();

			// create an array of "copy" nodes to be packed
			sourceNode = (DefaultMutableTreeNode) paths[0].getLastPathComponent();

			// The first selected path is the source that canImport and importData work on;
			// importData moves only this node.
			DefaultMutableTreeNode srcNodeCopy = copyNode(sourceNode);
			newNodeList.add(srcNodeCopy);
			toRemove.add(sourceNode);
			for (int i = 1; i < paths.length; i++) {
				DefaultMutableTreeNode srcNode = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				// Levels are compared with the first node's level. A shallower node ends the loop.
				// A deeper node becomes a direct child of the first node's copy, whatever its real
				// parent. A node at the same level becomes a separate top-level copy and is
				// recorded for removal.
				if (srcNode.getLevel() < sourceNode.getLevel()) {
					// stop if gone out of sourceNode's subtree
					break;
				} else if (srcNode.getLevel() > sourceNode.getLevel()) {
					// child of a selected node: attach to the parent's copy
					srcNodeCopy.add(copyNode(srcNode));
				} else {
					// add sibling and corresponding copy
					newNodeList.add(copyNode(srcNode));
					toRemove.add(srcNode);
				}
			}

			DefaultMutableTreeNode[] nodes = newNodeList.toArray(new DefaultMutableTreeNode[newNodeList.size()]);
			nodesToRemove = toRemove.toArray(new DefaultMutableTreeNode[toRemove.size()]);

			return new NodesTransferable(nodes);
		}

		// With no selection, null is returned and no transfer starts.
		return null;
	}

	/** Defensive copy used in createTransferable. */
	private DefaultMutableTreeNode copyNode(TreeNode node) {
		// The copy shares the same user object reference and has no children; the cast assumes a
		// DefaultMutableTreeNode.
		DefaultMutableTreeNode oldNode = (DefaultMutableTreeNode) node;
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode();
		newNode.setUserObject(oldNode.getUserObject());
		return newNode;
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		// Dragged nodes are already removed from the model inside importData, so a finished move
		// has nothing left to remove.
		// The drag is over, so a later drag from elsewhere has no source node.
		sourceNode = null;
		if ((action & TransferHandler.MOVE) == TransferHandler.MOVE) {
			JTree tree = (JTree) source;
			DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		}
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Only MOVE is offered, so a drag from this tree cannot be a copy or a link.
		return TransferHandler.MOVE;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support) {

		// canImport refuses anything that is not a drop, so a paste always ends here with false.
		if (!canImport(support)) {
			return false;
		}

		// Extract transfer data.
		JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();
		Point point = dl.getDropPoint();
		int insertIndex = dl.getChildIndex();
		TreePath dest = dl.getPath();
		DefaultMutableTreeNode dstNode = (DefaultMutableTreeNode) dest.getLastPathComponent();

		DefaultMutableTreeNode sideNode = fileTree.getNodeForLocation(point);
		sideNode = fileTree.getClosestNodeForLocation(point);
		boolean insert = false;
		if (insertIndex > -1) {
			insert = true;
		}
		FileTreeUI wui = (FileTreeUI) this.fileTree.getUI();
		System.out.println("ffffffff   ");
		if (sideNode != null) {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) sideNode.getParent();
			Object data = sideNode.getUserObject();
			Rectangle rec = fileTree.getNodeBounds(sideNode);
			System.out.println("ffffffff 111  ");
			// In isXiuzheng mode, a drop between rows targets the parent of the UI's side node
			// instead of the node on the drop path.
			if (wui.isXiuzheng() && insertIndex > -1) {
				dstNode = (DefaultMutableTreeNode) wui.getSideNode().getParent();
				System.out.println("ffffffff 222  " + dstNode.getClass() + " " + wui.isXiuzheng());
			}
		}

		FileTreeModel model = (FileTreeModel) this.fileTree.getModel();
		// A drop from outside the tree has no node of this tree to move.
		if (sourceNode == null) {
			return false;
		}
		int srcIndex = sourceNode.getParent().getIndex(sourceNode);
		// the source node is removed before inserting, which shifts later indices down by one
		if (srcIndex < insertIndex) {
			// Example: a source at index 0 with drop index 3 gives 2; drop index 1 stays 1 because
			// of this guard.
			if (insertIndex > 1) {
				insertIndex--;
			}
		}
		DefaultMutableTreeNode[] nodes = null;
		Transferable t = support.getTransferable();
		// Only the first offered flavor is checked; for NodesTransferable that is nodesFlavor.
		DataFlavor flavor = t.getTransferDataFlavors()[0];
		if (flavor.equals(nodesFlavor)) {
			if (sourceNode != null) {
				System.out.println(
						"nnnnnnnnnnn " + insertIndex + " " + srcIndex + " " + sourceNode.getUserObject().getClass());
				if (sourceNode.getUserObject().getClass().equals(RemoteFile.class)) {

					RemoteFile srcFile = (RemoteFile) sourceNode.getUserObject();
					String srcFilePath = srcFile.getFile().getAbsolutePath();
					String srcParentPath = srcFile.getFile().getParentFile().getAbsolutePath();

					TreePath p1 = fileTree.getClosestPathForLocation(dl.getDropPoint());
					Rectangle prec = fileTree.getPathBounds(p1);
					System.out.println("aaavv222 " + dstNode.getUserObject().getClass() + " " + insertIndex + " "
							+ dl.getDropPoint() + " " + prec);
					// The target node's user object is cast to RemoteDirectory. The new path is
					// the folder plus the source name, e.g. /x and a.txt give /x/a.txt.
					RemoteDirectory dstDir = (RemoteDirectory) dstNode.getUserObject();
					System.out.println("eeeeeeeee 111   ");
					String dstFilePath = dstDir.getFile().getAbsolutePath() + File.separator
							+ srcFile.getFile().getName();
					File dstFile = new File(dstFilePath);
					// The parent node is found before the removal so that its RemoteDirectory can
					// drop the child by path.
					DefaultMutableTreeNode srcParentNode = this.fileTree.findNodeByPath(srcParentPath);
					// 在文件树中删除文件节点
					model.removeNodeFromParent(sourceNode);
					System.out.println("eeeeeeeee 222   ");
					RemoteDirectory srcParentDir = (RemoteDirectory) srcParentNode.getUserObject();
					srcParentDir.removeChild(srcFilePath);
					this.fileTree.removeNodeByPath(srcFilePath);

					// The disk is touched only when the folder changes; a reorder within one
					// folder changes just the tree.
					if (!srcParentPath.equals(dstDir.getFile().getAbsolutePath())) {
						// A file of the same name in the target folder stays, and a failed copy keeps the
						// source; the file is shown again in its folder once the drop is over.
						if (dstFile.exists() || !FileUtils.copyFile(srcFile.getFile(), dstFile)) {
							// The model has already lost the node, so the source folder is
							// refreshed after the drop to show the file again.
							SwingUtilities.invokeLater(() -> this.fileTree.refreshNode(srcParentNode));
							return false;
						}
						srcFile.getFile().delete();
					}
					// A new RemoteFile for the target path replaces the old one. It is registered
					// with FileUtil, added to dstDir's children and announced through a
					// ConnectionChangeEvent.
					RemoteFile newVFile = new RemoteFile();
					newVFile.setFile(dstFile);
					FileUtil.addFile(newVFile);
					dstDir.getChildren().add(newVFile);
					App.getInstance().fireEvent(new ConnectionChangeEvent(dstFilePath));
					DefaultMutableTreeNode newFileNode = new DefaultMutableTreeNode(newVFile);

					this.fileTree.addNode(newFileNode, newVFile);
					if (!srcParentPath.equals(dstDir.getFile().getAbsolutePath())) {
						// Across folders, the index comes fresh from the drop location, which
						// discards the earlier shift; a drop on a folder row (-1) puts the node
						// first.
						insertIndex = dl.getChildIndex();
						if (insertIndex == -1) {
							insertIndex = 0;
						}
					}

					if (wui.isXiuzheng() && insert) {
						// In isXiuzheng mode, a drop between rows appends after the last child of
						// dstNode.
						insertIndex = dstNode.getChildCount();
					}

					model.insertNodeInto(newFileNode, dstNode, insertIndex);
					String dstParentPath = new File(dstFilePath).getParentFile().getAbsolutePath();
					DefaultMutableTreeNode dstParentNode = this.fileTree.findNodeByPath(dstParentPath);
					this.fileTree.expandPath(new TreePath(dstNode.getPath()));
					this.fileTree.setSelectedNode(newFileNode);

					System.out.println("移动文件 " + srcParentPath + " -> " + dstDir.getFile().getAbsolutePath());

					// The node refreshed is the one found by the new file's parent path, i.e. the
					// target folder.
					fileTree.refreshNode(dstParentNode);
				} else if (sourceNode.getUserObject().getClass().equals(RemoteDirectory.class)) {
					RemoteDirectory srcFile = (RemoteDirectory) sourceNode.getUserObject();
					String srcFilePath = srcFile.getFile().getAbsolutePath();
					String srcParentPath = srcFile.getFile().getParentFile().getAbsolutePath();

					RemoteDirectory dstDir = (RemoteDirectory) dstNode.getUserObject();
					String dstFilePath = dstDir.getFile().getAbsolutePath() + File.separator
							+ srcFile.getFile().getName();
					File dstFile = new File(dstFilePath);
					DefaultMutableTreeNode srcParentNode = this.fileTree.findNodeByPath(srcParentPath);
					// 在文件树中删除文件节点
					model.removeNodeFromParent(sourceNode);
					RemoteDirectory srcParentDir = (RemoteDirectory) srcParentNode.getUserObject();
					srcParentDir.removeChild(srcFilePath);
					this.fileTree.removeNodeByPath(srcFilePath);
					// This branch has no exists test; the result rests on FileUtils.copyDirectory
					// alone.
					if (!srcParentPath.equals(dstDir.getFile().getAbsolutePath())) {
						// A failed or partial copy keeps the folder where it is, shown again in its folder once
						// the drop is over.
						if (!FileUtils.copyDirectory(srcFile.getFile(), dstFile)) {
							SwingUtilities.invokeLater(() -> this.fileTree.refreshNode(srcParentNode));
							return false;
						}
						// Only after a full copy are the source's contents cleared and the emptied
						// folder deleted.
						FileUtils.clearDirectory(srcFile.getFile());
						srcFile.getFile().delete();
					}
					RemoteDirectory newVFile = new RemoteDirectory(dstFile);
					App.getInstance().fireEvent(new ConnectionChangeEvent(dstFile.getAbsolutePath()));

					String dstParentPath = new File(dstFilePath).getParentFile().getAbsolutePath();
					DefaultMutableTreeNode dstParentNode = this.fileTree.findNodeByPath(dstParentPath);

					this.fileTree.addDirectoryNode(newVFile);
					if (!srcParentPath.equals(dstDir.getFile().getAbsolutePath())) {
						insertIndex = dl.getChildIndex();
						if (insertIndex == -1) {
							insertIndex = 0;
						}
					}
					if (wui.isXiuzheng() && insert) {
						insertIndex = dstNode.getChildCount();
					}
					// Covers same-folder drops, where the index was never replaced from the drop
					// location.
					if (insertIndex == -1) {
						insertIndex = 0;
					}

					// insertNode returns the node made for newVFile, which is then expanded into
					// view and selected.
					DefaultMutableTreeNode newFileNode = this.fileTree.insertNode(dstNode, newVFile, insertIndex);
					this.fileTree.expandPath(new TreePath(dstNode.getPath()));
					this.fileTree.setSelectedNode(newFileNode);
					System.out.println("移动文件夹 " + srcParentPath + " -> " + dstDir.getFile().getAbsolutePath());
					fileTree.refreshNode(dstNode);
				} else {
					System.out.println("CCCCCCCCCCCCC");
				}
			}
		} else if (flavor.equals(remoteFileFlavor)) {
			// Reached only for a transferable whose first flavor is the RemoteFile one while a
			// drag from this tree is open. Read errors are printed, and the method still returns
			// true.
			RemoteFile[] data = null;

			try {
				data = (RemoteFile[]) t.getTransferData(remoteFileFlavor);
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Also reached for a source whose user object is of neither class.
		return true;
	}

	@Override
	public String toString() {
		return getClass().getName();
	}

	/**
	 * An inner class: it reads the handler's flavors and nodesFlavor, so each instance is tied to
	 * the handler that made it.
	 */
	public class NodesTransferable implements Transferable {
		DefaultMutableTreeNode[] nodes;

		public NodesTransferable(DefaultMutableTreeNode[] nodes) {
			this.nodes = nodes;
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);
			// Hands back the packed array itself.
			return nodes;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			// Returns the handler's shared array itself.
			return flavors;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return nodesFlavor.equals(flavor);
		}
	}
}
