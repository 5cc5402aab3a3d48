/*
 * Exercises the session tree's transfer handler without a real drag: dropOn builds the
 * TransferSupport Swing would create for a drop on a node's row, and the tests pass it to
 * canImport and importData. Connections and folders are files under the store's root, so results
 * are checked in the store and on disk. The rules covered are these. A folder cannot be dropped on
 * itself or its child. A same-named file in the target blocks a move. A failed folder copy keeps
 * the source. Desktop files are refused before any drag in the tree but accepted over a folder
 * after a move and its exportDone.
 */
package seldanex.ui.filetree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import seldanex.App;
import seldanex.AppTheme;
import seldanex.ConnectConfig;
import seldanex.SessionStore;
import seldanex.ui.browser.filetree2.FileTransferHandlerTest;

class FileTreeTransferHandlerTest {

	/** A drop of the dragged nodes on the middle of the target's row, as the drag gesture makes it. */
	static TransferHandler.TransferSupport dropOn(SessionTree tree, Transferable data, DefaultMutableTreeNode target) throws Exception {
		// The point is 5 px into the row and half its height down, so the drop falls on the node
		// itself rather than at an edge between rows.
		Rectangle row = tree.getNodeBounds(target);
		// The transferable and flavor check are overridden to answer from data, since no native
		// drag stands behind the event.
		DropTargetDropEvent drop = new DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(),
				new Point(row.x + 5, row.y + row.height / 2), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
			private static final long serialVersionUID = 1L;

			@Override
			public Transferable getTransferable() {
				return data;
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return data.isDataFlavorSupported(flavor);
			}
		};
		// The constructor taking a component and a drop event is not accessible, so reflection
		// with setAccessible calls it. The resulting support then carries a drop location as
		// during a real drop.
		Constructor<TransferHandler.TransferSupport> drag = TransferHandler.TransferSupport.class
				.getDeclaredConstructor(Component.class, DropTargetEvent.class);
		drag.setAccessible(true);
		return drag.newInstance(tree, drop);
	}

	@Test
	void folderIsNotMovedIntoItselfAndConnectionMovesIntoAnotherFolder() throws Exception {
		// Folder b lies inside folder a, and connection c is saved at the root.
		File a = new File(SessionStore.rootPath, "a" + System.nanoTime());
		File b = new File(a, "b");
		b.mkdirs();
		ConnectConfig config = new ConnectConfig();
		config.setName("c");
		config.setDirPath(SessionStore.rootPath);
		App.getInstance().getConfigManager().saveConnectConfig(config);
		SwingUtilities.invokeAndWait(() -> {
			try {
				SessionTree tree = newTree();
				FileTreeTransferHandler handler = (FileTreeTransferHandler) tree.getTransferHandler();

				tree.setSelectedNode(tree.findNodeByPath(a.getPath()));
				Transferable folder = handler.createTransferable(tree);
				// Folder a is exported and offered over its own child b and over itself, and both
				// drops are refused.
				assertFalse(handler.canImport(dropOn(tree, folder, tree.findNodeByPath(b.getPath()))));
				assertFalse(handler.canImport(dropOn(tree, folder, tree.findNodeByPath(a.getPath()))));

				tree.setSelectedNode(tree.findNodeByPath(config.getPath()));
				Transferable connection = handler.createTransferable(tree);
				// dragged over the lower edge of the folder's last child: no insert line after it
				Rectangle last = tree.getNodeBounds(tree.findNodeByPath(b.getPath()));
				FileTransferHandlerTest.dragEnter(tree.getDropTarget(), new Point(last.x + 5, last.y + last.height - 1), connection);
				// below the tree's last row: no drop location there
				Rectangle end = tree.getRowBounds(tree.getRowCount() - 1);
				assertFalse(FileTransferHandlerTest.dragEnter(tree.getDropTarget(), new Point(end.x + 5, end.y + end.height + 20), connection));
				// Dropping the connection on b moves it: the store then gives b's absolute path as
				// its folder, and the old file no longer exists.
				assertTrue(handler.importData(dropOn(tree, connection, tree.findNodeByPath(b.getPath()))));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		ConnectConfig moved = App.getInstance().getConfigManager().getConnectConfig(config.getId());
		assertEquals(b.getAbsolutePath(), moved.getDirPath());
		assertFalse(new File(config.getPath()).exists());
	}

	/** Files dragged in from the desktop. */
	static Transferable desktopFiles = new Transferable() {
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.javaFileListFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.javaFileListFlavor.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) {
			return List.of(new File("x"));
		}
	};

	/** A new session tree, tall enough to show every row. */
	static SessionTree newTree() {
		// The height of 2000 leaves room for every row to have bounds without the tree being shown
		// on screen.
		AppTheme.initLookAndFeel();
		SessionTree tree = new SessionTree(null);
		tree.setSize(300, 2000);
		return tree;
	}

	/**
	 * Creates the folder first, then saves a connection named c whose folder is the folder's
	 * absolute path.
	 */
	static ConnectConfig save(File dir) throws Exception {
		dir.mkdirs();
		ConnectConfig config = new ConnectConfig();
		config.setName("c");
		config.setDirPath(dir.getAbsolutePath());
		App.getInstance().getConfigManager().saveConnectConfig(config);
		return config;
	}

	/** Drags the node of source onto the node of target in a new session tree; the drop's answer. */
	static boolean move(String source, String target) throws Exception {
		// Selects the source node, exports it and drops it on the target node in a fresh tree,
		// returning importData's answer through an array; any exception fails the test.
		boolean[] moved = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				SessionTree tree = newTree();
				FileTreeTransferHandler handler = (FileTreeTransferHandler) tree.getTransferHandler();
				tree.setSelectedNode(tree.findNodeByPath(source));
				moved[0] = handler.importData(dropOn(tree, handler.createTransferable(tree), tree.findNodeByPath(target)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return moved[0];
	}

	@Test
	void connectionIsNotMovedOverOneOfTheSameNameInTheTargetFolder() throws Exception {
		// A different file already holds the connection's file name in b. The move must be
		// refused, that file's content must stay "name=other", and the source must remain.
		ConnectConfig config = save(new File(SessionStore.rootPath, "s" + System.nanoTime()));
		File b = new File(SessionStore.rootPath, "b" + System.nanoTime());
		b.mkdirs();
		File there = new File(b, new File(config.getPath()).getName());
		Files.writeString(there.toPath(), "name=other");
		assertFalse(move(config.getPath(), b.getPath()));
		assertEquals("name=other", Files.readString(there.toPath()));
		assertTrue(new File(config.getPath()).exists());
	}

	@Test
	void folderIsKeptWhenItsCopyFails() throws Exception {
		File a = new File(SessionStore.rootPath, "a" + System.nanoTime());
		ConnectConfig config = save(a);
		File b = new File(SessionStore.rootPath, "b" + System.nanoTime());
		b.mkdirs();
		// a file, not a folder, holds the name in the target folder: nothing can be copied under it
		Files.writeString(new File(b, a.getName()).toPath(), "");
		// Folder a holds a connection, and b has a plain file named a. The move is refused and the
		// connection file still exists.
		assertFalse(move(a.getPath(), b.getPath()));
		assertTrue(new File(config.getPath()).exists());
	}

	@Test
	void desktopFilesDroppedBeforeAnyDragInTheTreeAreRefused() throws Exception {
		File b = new File(SessionStore.rootPath, "b" + System.nanoTime());
		b.mkdirs();
		SwingUtilities.invokeAndWait(() -> {
			try {
				SessionTree tree = newTree();
				// In a fresh tree with no drag started, importData refuses the desktop files
				// dropped on folder b.
				assertFalse(tree.getTransferHandler().importData(dropOn(tree, desktopFiles, tree.findNodeByPath(b.getPath()))));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	void desktopFilesAreDraggedOverAFolderAfterAMove() throws Exception {
		ConnectConfig config = save(new File(SessionStore.rootPath, "s" + System.nanoTime()));
		File b = new File(SessionStore.rootPath, "b" + System.nanoTime());
		b.mkdirs();
		SwingUtilities.invokeAndWait(() -> {
			try {
				SessionTree tree = newTree();
				FileTreeTransferHandler handler = (FileTreeTransferHandler) tree.getTransferHandler();
				tree.setSelectedNode(tree.findNodeByPath(config.getPath()));
				Transferable connection = handler.createTransferable(tree);
				// After a move, exportDone with MOVE is called as Swing would at the end of a
				// drag, and only then must desktop files be accepted over b.
				assertTrue(handler.importData(dropOn(tree, connection, tree.findNodeByPath(b.getPath()))));
				handler.exportDone(tree, connection, TransferHandler.MOVE);
				assertTrue(handler.canImport(dropOn(tree, desktopFiles, tree.findNodeByPath(b.getPath()))));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
