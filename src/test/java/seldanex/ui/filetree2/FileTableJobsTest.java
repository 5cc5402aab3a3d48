/*
 * Runs the remote file panel against a local test SSH server whose root holds r.txt, m.txt and a
 * dst folder, and checks the table's jobs on the real files there. The jobs covered are rename in
 * place, the menu's refresh, uploads of desktop files, and moves of table rows dropped on the
 * table or on the folder tree. All tests share one server, frame and panel, set up in connect and
 * closed in stop, and refresh lists the root again before a test acts. Drops are simulated by
 * sending a drag-enter and then a drop event straight to a component's DropTarget. Uploads are
 * awaited with waitFor, while moves are checked right after the drop.
 */
package seldanex.ui.filetree2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.settings.DefaultTabbedSettingsProvider;

import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.PathCommand;
import seldanex.TestSshServer;
import seldanex.ui.RemoteFile;
import seldanex.ui.ShellDetailPanel;
import seldanex.ui.browser.filetree2.FileTransferHandler;
import seldanex.ui.browser.filetree2.FileTransferHandlerTest;
import seldanex.ui.filetree2.table.FilePopupMenu;
import seldanex.ui.filetree2.table.FileTable;
import seldanex.ui.filetree2.tree.FileTree;

/** The file table's jobs (rename in place, its menu, drag and drop) and the visited-paths drop-down. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FileTableJobsTest {
	/**
	 * These fields are shared by every test and live from connect to stop.
	 */
	static TestSshServer server;
	static Path root;
	static RemoteFilePanel panel;
	static JFrame frame;

	@BeforeAll
	static void connect() throws Exception {
		// Files written under root are what the server serves, so the tests prepare and check
		// remote files through the local file system.
		server = TestSshServer.start();
		root = server.root();
		Files.writeString(root.resolve("r.txt"), "r");
		Files.writeString(root.resolve("m.txt"), "m");
		Files.createDirectories(root.resolve("dst"));
		ConnectConfig config = server.connection();
		ShellDetailPanel[] detail = new ShellDetailPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			// The panel under test is taken from a ShellDetailPanel built around a JediTerm
			// widget. The 900 by 500 frame is made visible so the components are laid out and
			// showing.
			detail[0] = new ShellDetailPanel(new JediTermWidget(new DefaultTabbedSettingsProvider()));
			frame = new JFrame();
			frame.add(detail[0]);
			frame.setSize(900, 500);
			frame.setVisible(true);
		});
		panel = detail[0].getRemoteFilePanel();
		// After the connection opens, the setup waits until the panel's current path is "/" before
		// the first listing.
		panel.openConnection(config);
		waitFor(() -> "/".equals(panel.getCurrentPath()));
		refresh();
	}

	@AfterAll
	static void stop() throws Exception {
		panel.disconnect();
		server.stop();
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/**
	 * Checks up to 100 times, 100 ms apart, then asserts once more so a timeout fails with the
	 * condition still false.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void refresh() throws Exception {
		// After opening the root, the table is laid out on the event thread so its rows have sizes
		// before drop points are computed from them.
		panel.openPath("/", true, false);
		SwingUtilities.invokeAndWait(() -> panel.remoteTable.doLayout());
	}

	/**
	 * The file's model index is found by its full path under the root and then converted to its
	 * view row, since the view order can differ from the model's.
	 */
	static int viewRow(String name) {
		return panel.remoteTable.convertRowIndexToView(panel.fileTable.indexOfPath("/" + name));
	}

	/** Drags t over the table row of name and drops it there. */
	static void drop(String name, Transferable t) throws Exception {
		FileTable table = panel.remoteTable;
		// The y coordinate is rowHeight times (row + 0.5): row 2 with height 20 gives y 50, the
		// middle of the third row, and x 10 lands in the first column.
		drop(table, new Point(10, (int) (table.getRowHeight() * (viewRow(name) + 0.5))), t);
	}

	static void drop(Component target, Point p, Transferable t) throws Exception {
		// dragEnter runs first so the handler sees a drag in progress before the drop. The drop
		// event answers data and flavors from t, and its accept, reject and complete calls do
		// nothing, since no native drag session stands behind it.
		SwingUtilities.invokeAndWait(() -> {
			DropTarget dt = target.getDropTarget();
			FileTransferHandlerTest.dragEnter(dt, p, t);
			dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), p, DnDConstants.ACTION_MOVE,
					DnDConstants.ACTION_COPY_OR_MOVE) {
				private static final long serialVersionUID = 1L;

				public Transferable getTransferable() {
					return t;
				}

				public DataFlavor[] getCurrentDataFlavors() {
					return t.getTransferDataFlavors();
				}

				public boolean isDataFlavorSupported(DataFlavor f) {
					return t.isDataFlavorSupported(f);
				}

				public void acceptDrop(int a) {
				}

				public void rejectDrop() {
				}

				public void dropComplete(boolean success) {
				}
			});
		});
	}

	@Test
	void renameInPlace() throws Exception {
		refresh();
		SwingUtilities.invokeAndWait(() -> {
			panel.fileTable.logMessage();
			// Editing column 0 of r.txt's row must start, and stopCellEditing commits the new
			// text, which renames the file on the server before the checks.
			assertTrue(panel.remoteTable.editCellAt(viewRow("r.txt"), 0));
			((JTextComponent) panel.remoteTable.getEditorComponent()).setText("r2.txt");
			panel.remoteTable.getCellEditor().stopCellEditing();
		});
		assertTrue(Files.exists(root.resolve("r2.txt")));
		assertFalse(Files.exists(root.resolve("r.txt")));
		SwingUtilities.invokeAndWait(() -> assertTrue(viewRow("r2.txt") > -1));
	}

	@Test
	void theMenuRefreshesTheFolder() throws Exception {
		refresh();
		Files.writeString(root.resolve("new.txt"), "n");
		SwingUtilities.invokeAndWait(() -> {
			// A menu is built for the table and its item with the refresh text is clicked. The
			// file written behind the table's back must then appear in the listing.
			FilePopupMenu menu = new FilePopupMenu(panel.remoteTable, panel.fileTable, panel.getRemoteTree());
			for (int i = 0; i < menu.getComponentCount(); i++) {
				if (menu.getComponent(i) instanceof JMenuItem && "刷新".equals(((JMenuItem) menu.getComponent(i)).getText())) {
					((JMenuItem) menu.getComponent(i)).doClick();
				}
			}
		});
		waitFor(() -> panel.fileTable.indexOfPath("/new.txt") > -1);
	}

	@Test
	void desktopFilesDroppedOnTheTableAreUploaded() throws Exception {
		refresh();
		// The file is offered in the Java file-list flavor and dropped on dst's row, and the
		// upload is awaited at the root of the server.
		File local = Files.createTempDirectory("desk").resolve("up.txt").toFile();
		Files.writeString(local.toPath(), "up");
		drop("dst", new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return DataFlavor.javaFileListFlavor.equals(f);
			}

			public Object getTransferData(DataFlavor f) {
				return List.of(local);
			}
		});
		waitFor(() -> Files.exists(root.resolve("up.txt")));
	}

	@Test
	void rowsDroppedOnAFolderMoveIntoIt() throws Exception {
		refresh();
		// The table's own handler wraps m.txt's RemoteFile in a RowsTransferable, as a drag of
		// that row would. The file must be inside dst and gone from the root right after the drop.
		FileTransferHandler handler = panel.remoteTable.createTransferHandler();
		RemoteFile m = (RemoteFile) panel.fileTable.getItemAt(panel.fileTable.indexOfPath("/m.txt"));
		drop("dst", handler.new RowsTransferable(new Object[] { m }));
		assertTrue(Files.exists(root.resolve("dst/m.txt")));
		assertFalse(Files.exists(root.resolve("m.txt")));
	}

	@Test
	void tableRowsDroppedOnATreeFolderMoveIntoIt() throws Exception {
		Files.writeString(root.resolve("t.txt"), "t");
		refresh();
		FileTree tree = panel.getRemoteTree();
		Rectangle[] r = new Rectangle[1];
		// The node bounds are read on the event thread, and the drop lands at the centre of dst's
		// node in the folder tree.
		SwingUtilities.invokeAndWait(() -> r[0] = tree.getPathBounds(new TreePath(tree.findNode("/dst").getPath())));
		RemoteFile t = (RemoteFile) panel.fileTable.getItemAt(panel.fileTable.indexOfPath("/t.txt"));
		drop(tree, new Point((int) r[0].getCenterX(), (int) r[0].getCenterY()),
				panel.remoteTable.createTransferHandler().new RowsTransferable(new Object[] { t }));
		assertTrue(Files.exists(root.resolve("dst/t.txt")));
	}

	/** Desktop files offered as a uri-list read through a Reader, then (when asked) as a file list. */
	static Transferable uriList(File local, boolean fileList) throws Exception {
		DataFlavor uris = new DataFlavor("text/uri-list;class=java.io.Reader");
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return fileList ? new DataFlavor[] { uris, DataFlavor.javaFileListFlavor } : new DataFlavor[] { uris };
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return uris.equals(f) || fileList && DataFlavor.javaFileListFlavor.equals(f);
			}

			public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(f)) {
					throw new UnsupportedFlavorException(f);
				}
				return uris.equals(f) ? new StringReader("file://" + local.getPath() + "\r\n") : List.of(local);
			}
		};
	}

	@Test
	void desktopFilesOfferedOnlyAsAUriListAreUploaded() throws Exception {
		refresh();
		File local = Files.createTempDirectory("desk").resolve("uri.txt").toFile();
		Files.writeString(local.toPath(), "uri");
		// Only the uri-list is offered here, and the upload is awaited at the root of the server.
		drop("dst", uriList(local, false));
		waitFor(() -> Files.exists(root.resolve("uri.txt")));
	}

	@Test
	void desktopFilesDroppedOnATreeFolderAreUploadedWhenTheFileListIsNotOfferedFirst() throws Exception {
		refresh();
		File local = Files.createTempDirectory("desk").resolve("tree.txt").toFile();
		Files.writeString(local.toPath(), "tree");
		FileTree tree = panel.getRemoteTree();
		Rectangle[] r = new Rectangle[1];
		SwingUtilities.invokeAndWait(() -> r[0] = tree.getPathBounds(new TreePath(tree.findNode("/dst").getPath())));
		// The uri-list is offered first and the file list second, and the upload must land inside
		// dst.
		drop(tree, new Point((int) r[0].getCenterX(), (int) r[0].getCenterY()), uriList(local, true));
		waitFor(() -> Files.exists(root.resolve("dst/tree.txt")));
	}

	/** Last: the drop-down opens the path twice (open and initPath), the second time late. */
	@Test
	@Order(Integer.MAX_VALUE)
	void theVisitedPathsDropDownGoesToTheChosenPath() throws Exception {
		// A dir-type path command for "/dst" gives the drop-down an entry that the typed text
		// "dst" can match.
		PathCommand cmd = new PathCommand("", "/dst");
		cmd.setType("dir");
		App.getInstance().getAppConfig().getPathCommands().addCommand(cmd);
		// The panel follows the shell's first folder about a second after connecting: let that pass.
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(() -> {
			panel.historyField.setText("dst");
			// Typing into the history field must show the hovered list.
			assertTrue(panel.hovered.isVisible());
			// Up selects the best match (the last row), Enter goes there.
			for (int key : new int[] { KeyEvent.VK_UP, KeyEvent.VK_ENTER }) {
				// Each event is handed to every key listener of the field directly rather than
				// dispatched.
				KeyEvent e = new KeyEvent(panel.historyField, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
				for (KeyListener l : panel.historyField.getKeyListeners()) {
					l.keyPressed(e);
				}
			}
		});
		// The wait ends once the panel's current path is "/dst".
		waitFor(() -> "/dst".equals(panel.getCurrentPath()));
	}
}
