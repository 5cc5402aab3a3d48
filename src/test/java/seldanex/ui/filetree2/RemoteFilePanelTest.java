/*
 * Drives the remote file panel end to end against a local SSH server whose SFTP root is a
 * temporary folder seeded with a.txt and sub/inner/b.txt. The class-wide setup builds the terminal
 * widget and its detail panel on the event thread, opens the connection and waits until the panel
 * shows "/". Every test then shares that one panel, server and folder, so each test first opens
 * the folder it needs instead of relying on where an earlier test left off. Results that arrive
 * later are polled: waitFor retries a condition, rows and row read the table's entries by name,
 * and message and chooser find showing dialogs among the open windows.
 */
package seldanex.ui.filetree2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.settings.DefaultTabbedSettingsProvider;

import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.FileUtil;
import seldanex.TestSshServer;
import seldanex.editor.EditorWindow;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.ShellDetailPanel;
import seldanex.ui.filetree2.tree.FileTree;
import seldanex.ui.recentdir.TransPanel;

/**
 * The file manager under a terminal, against an SSH server whose SFTP serves a temporary folder.
 */
class RemoteFilePanelTest {
	/**
	 * Shared by every test: set once in connect and released in stop.
	 */
	static TestSshServer server;
	static Path root;
	static JediTermWidget widget;
	static RemoteFilePanel panel;

	@BeforeAll
	static void connect() throws Exception {
		// Points the application's home property at a fresh temporary directory before the server
		// and any panel are created.
		System.setProperty("seldanex.home", Files.createTempDirectory("home").toString());
		server = TestSshServer.start();
		root = server.root();
		// Five bytes, which the listing test checks as this file's size.
		Files.writeString(root.resolve("a.txt"), "hello");
		Files.createDirectories(root.resolve("sub/inner"));
		Files.writeString(root.resolve("sub/inner/b.txt"), "bee");
		ConnectConfig config = server.connection();
		// A one-element array lets the lambda that runs on the event thread hand the panel back,
		// since a lambda may only capture effectively final locals.
		ShellDetailPanel[] detail = new ShellDetailPanel[1];
		// Swing components are built on the event thread, and invokeAndWait returns only once they
		// exist, so detail[0] is set by the time it is read.
		SwingUtilities.invokeAndWait(() -> {
			widget = new JediTermWidget(new DefaultTabbedSettingsProvider());
			detail[0] = new ShellDetailPanel(widget);
			// the transfer list opens a file downloaded for editing, as in the main window
			new TransPanel(() -> {
			}, true);
		});
		panel = detail[0].getRemoteFilePanel();
		// The wait below holds setup until the panel reports the server root as its current path.
		detail[0].getRemoteFilePanel().openConnection(config);
		waitFor(() -> "/".equals(panel.getCurrentPath()));
	}

	@AfterAll
	static void stop() throws Exception {
		// Disconnects the panel before the server goes away.
		panel.disconnect();
		server.stop();
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about 10 seconds), returning at once if the condition
	 * already holds; the final assertion makes a timeout fail the test instead of letting it carry
	 * on.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Names of all table entries in index order; used to compare whole listings.
	 */
	static List<String> rows() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < panel.fileTable.getRowCount(); i++) {
			names.add(((RemoteFile) panel.fileTable.getItemAt(i)).getName());
		}
		return names;
	}

	/**
	 * First entry with the given name, or null; tests use the null to check that an entry has
	 * gone.
	 */
	static Object row(String name) {
		for (int i = 0; i < panel.fileTable.getRowCount(); i++) {
			if (((RemoteFile) panel.fileTable.getItemAt(i)).getName().equals(name)) {
				return panel.fileTable.getItemAt(i);
			}
		}
		return null;
	}

	/**
	 * Row selection works in view indexes, so the entry's model index is converted first in case
	 * the table is sorted. The name must be listed, otherwise row returns null and the cast
	 * dereference throws.
	 */
	static void select(String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			int r = panel.remoteTable.convertRowIndexToView(panel.fileTable.indexOfPath(((RemoteFile) row(name)).getPath()));
			panel.remoteTable.setRowSelectionInterval(r, r);
		});
	}

	@Test
	void listsTheShellFolderWithItsDetailsAndFollowsTheShell() throws Exception {
		// Starts from the root so the assertions hold whatever folder an earlier test left open.
		panel.openPath("/", true, false);
		assertTrue(rows().containsAll(List.of("a.txt", "sub")));
		RemoteFile a = (RemoteFile) row("a.txt");
		assertEquals(5, a.getSize());
		assertTrue(a.getMtime() > 0);
		// A regular file with owner read and write bits.
		assertTrue(a.getPermissionsString().startsWith("-rw"));
		assertTrue(row("sub") instanceof RemoteDirectory);
		// Printing a prompt into the terminal is what moves the panel: the path after the colon
		// becomes its current folder.
		widget.getTerminal().print("test@host:/sub$ ");
		waitFor(() -> "/sub".equals(panel.getCurrentPath()));
		assertEquals(List.of("inner"), rows());
		// The typed-path field follows the shell as well, polled separately from the listing.
		waitFor(() -> "/sub".equals(panel.activeTab.getText()));
	}

	@Test
	void aTypedPathOpensOnEnter() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Typed with a trailing slash; the panel reports the folder without it.
			panel.activeTab.setText("/sub/inner/");
			// A synthetic key press handed straight to each listener rather than posted to the
			// event queue, so the test does not depend on focus.
			KeyEvent enter = new KeyEvent(panel.activeTab, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
			for (KeyListener l : panel.activeTab.getKeyListeners()) {
				l.keyPressed(enter);
			}
		});
		waitFor(() -> "/sub/inner".equals(panel.getCurrentPath()));
		assertEquals(List.of("b.txt"), rows());
		// Opening a folder also adds its node to the folder tree.
		assertNotNull(panel.fileTree.findNode("/sub/inner"));
	}

	@Test
	void aMissingFolderIsToldAndThePanelGoesOn() throws Exception {
		panel.openPath("/", true, false);
		panel.openPath("/nothing/here", true, false);
		waitFor(() -> message() != null);
		// The panel shows the server's no-such-file error in a message dialog.
		assertTrue(message().contains("No such file"));
		// Closes the error dialog so it does not stay open under later tests or answer their
		// dialog lookups.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					w.dispose();
				}
			}
		});
		// A failed open leaves the panel at the last folder it reached.
		assertEquals("/", panel.getCurrentPath());
		panel.openPath("/sub", true, false);
		assertEquals("/sub", panel.getCurrentPath());
	}

	/**
	 * Message of the first showing dialog that holds an option pane, as text, or null when none is
	 * up.
	 */
	static String message() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				JOptionPane pane = find((JDialog) w, JOptionPane.class);
				if (pane != null) {
					return String.valueOf(pane.getMessage());
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first search through nested components, returning the first match in component order
	 * or null; also used to reach the editor's text area.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	void newFolderAndNewEmptyFile() throws Exception {
		panel.openPath("/", true, false);
		// Checked exceptions are wrapped because the Runnable given to invokeAndWait cannot throw
		// them.
		SwingUtilities.invokeAndWait(() -> {
			try {
				panel.createFolder(panel, "/", "made", false, false);
				// Given only a name, the upload creates an empty file, which the size check of 0
				// confirms.
				panel.uploadFile("/", "empty.txt");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// These run right after invokeAndWait returns, so the folder and file exist by then and
		// the tree node is in place; only the table rows are polled.
		assertTrue(Files.isDirectory(root.resolve("made")));
		assertNotNull(panel.fileTree.findNode("/made"));
		assertEquals(0, Files.size(root.resolve("empty.txt")));
		waitFor(() -> rows().containsAll(List.of("made", "empty.txt")));
	}

	@Test
	void renameAFolderInTheTree() throws Exception {
		// Made on disk directly; opening /old is what puts its node into the tree.
		Files.createDirectories(root.resolve("old"));
		panel.openPath("/old", true, false);
		SwingUtilities.invokeAndWait(() -> {
			// the tree menu's rename starts the editor on the node; the edit then sets the name
			panel.fileTree.startEditingNode(panel.fileTree.findNode("/old"));
			// Cancelling the editor keeps it from committing a value of its own; the rename goes
			// through the model's valueForPathChanged with the new name.
			panel.fileTree.cancelEditing();
			panel.fileTree.getModel().valueForPathChanged(new TreePath(panel.fileTree.findNode("/old").getPath()), "new");
		});
		assertTrue(Files.isDirectory(root.resolve("new")));
		assertNotNull(panel.fileTree.findNode("/new"));
		// The old node is removed as well as the new one added.
		assertNull(panel.fileTree.findNode("/old"));
	}

	@Test
	void deleteAFolderWithItsContents() throws Exception {
		Files.createDirectories(root.resolve("gone/deep"));
		Files.writeString(root.resolve("gone/deep/c.txt"), "c");
		panel.openPath("/", true, false);
		// A folder holding a subfolder and a file is removed as a whole.
		SwingUtilities.invokeAndWait(() -> panel.deleteFiles(row("gone"), panel));
		waitFor(() -> !Files.exists(root.resolve("gone")));
		// Both the tree node and the table row go once the delete completes.
		waitFor(() -> panel.fileTree.findNode("/gone") == null && row("gone") == null);
	}

	@Test
	void uploadAFileAndDownloadAFolder() throws Exception {
		Path local = Files.createTempDirectory("local");
		Files.writeString(local.resolve("up.txt"), "upload me");
		panel.openPath("/", true, false);
		// Copies the local file from its folder into the remote root.
		SwingUtilities.invokeAndWait(() -> panel.copyFile(local.resolve("up.txt").toFile(), local.toString(), "/"));
		waitFor(() -> Files.exists(root.resolve("up.txt")));
		// The file can exist before its contents are complete, so the text is polled too.
		waitFor(() -> "upload me".equals(read(root.resolve("up.txt"))));
		waitFor(() -> row("up.txt") != null);

		Path downloads = Files.createTempDirectory("downloads");
		// Downloads land in the configured path, here a fresh temporary folder.
		App.getInstance().getAppConfig().setDownloadPath(downloads.toString());
		select("sub");
		SwingUtilities.invokeAndWait(() -> panel.downloadSelected());
		// The selected folder comes down with its nested layout, sub/inner/b.txt.
		waitFor(() -> "bee".equals(read(downloads.resolve("sub/inner/b.txt"))));
	}

	@Test
	void aFileSentFromItsFolderLandsInTheFolderShown() throws Exception {
		Path local = Files.createTempDirectory("local");
		Files.writeString(local.resolve("sent.txt"), "sent");
		panel.openPath("/sub", true, false);
		// Only the file is given; it lands in the folder the panel shows, /sub.
		SwingUtilities.invokeAndWait(() -> panel.copyFromParent(local.resolve("sent.txt").toFile()));
		waitFor(() -> "sent".equals(read(root.resolve("sub/sent.txt"))));
	}

	@Test
	void uploadsGoToTheFolderShownNotTheShellsFolder() throws Exception {
		Path local = Files.createTempDirectory("local");
		Files.writeString(local.resolve("picked.txt"), "picked");
		Files.createDirectories(root.resolve("shown"));
		// Puts the shell in "/" and then opens a different folder in the panel, so the target
		// folder tells the two apart.
		widget.getTerminal().print("test@host:/$ ");
		waitFor(() -> "/".equals(panel.getCurrentPath()));
		panel.openPath("/shown", true, false);
		// Queued without waiting, so the test thread stays free to find and drive the chooser that
		// the upload opens.
		SwingUtilities.invokeLater(() -> panel.uploadFiles());
		waitFor(() -> chooser() != null);
		FileChooserDialog dialog = chooser();
		dialog.openPath(local.toString(), true, false);
		SwingUtilities.invokeAndWait(() -> {
			// The local temporary folder holds only picked.txt, so selecting all picks exactly
			// that file.
			dialog.fileTable.selectAll();
			dialog.confirmSelection();
		});
		waitFor(() -> "picked".equals(read(root.resolve("shown/picked.txt"))));
	}

	/**
	 * First showing file chooser dialog, or null.
	 */
	static FileChooserDialog chooser() {
		for (Window w : Window.getWindows()) {
			if (w instanceof FileChooserDialog && w.isShowing()) {
				return (FileChooserDialog) w;
			}
		}
		return null;
	}

	/**
	 * Null on any failure, such as a file not yet written, so polled conditions compare text
	 * without throwing.
	 */
	static String read(Path p) {
		try {
			return Files.readString(p);
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	void editARemoteFileAndSaveItBack() throws Exception {
		Files.writeString(root.resolve("edit.txt"), "before");
		panel.openPath("/", true, false);
		// The file is fetched and shown in the shared editor window.
		panel.openFile("/edit.txt", true);
		EditorWindow editor = EditorWindow.getInstance();
		// Polled until the editor is up and its text area holds the downloaded contents.
		waitFor(() -> editor.isShowing() && "before".equals(find(editor.getContentPane(), JTextArea.class).getText()));
		SwingUtilities.invokeAndWait(() -> {
			find(editor.getContentPane(), JTextArea.class).setText("after");
			// Saving writes the text back to the server, where the check below reads it.
			editor.save();
			editor.setVisible(false);
		});
		waitFor(() -> "after".equals(read(root.resolve("edit.txt"))));
	}

	@Test
	void remotePathsJoinAndClimb() {
		// The parent of a top-level path is "/", and the root has no parent, so null.
		assertEquals("/a", FileUtil.getParent("/a/b"));
		assertEquals("/", FileUtil.getParent("/a"));
		assertNull(FileUtil.getParent("/"));
		// A doubled separator collapses into one.
		assertEquals("/x", FileUtil.normalizePath("/" + FileUtil.getSeparator("/") + "x"));
		// Every ancestor from the root down to the path itself, with the trailing slash ignored.
		assertEquals(List.of("/", "/a", "/a/b"), FileTree.prefixes("/a/b/"));
	}
}
