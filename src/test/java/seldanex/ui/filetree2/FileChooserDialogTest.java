/*
 * Opens the local file chooser on a temp folder holding a file and a subfolder, selects both rows
 * and confirms. It then checks the chosen items, the current path, the visible tab, and that the
 * folder heads the app's recent folders. A second chooser must start at that folder and list it
 * among its recent entries. Pressing that entry must return the second chooser to it, listing the
 * subfolder before the file.
 */
package seldanex.ui.filetree2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seldanex.App;
import seldanex.ui.RemoteFile;

class FileChooserDialogTest {
	/**
	 * JUnit creates a fresh temporary directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path tmp;

	/**
	 * Searches depth first for a JTextArea whose text equals the path, returning null when none
	 * matches. A match inside a child container is searched twice, once to test for it and once to
	 * return it.
	 */
	static JTextArea recentEntry(Container c, String path) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextArea && path.equals(((JTextArea) child).getText())) {
				return (JTextArea) child;
			}
			if (child instanceof Container && recentEntry((Container) child, path) != null) {
				return recentEntry((Container) child, path);
			}
		}
		return null;
	}

	@Test
	void picksFilesToUploadAndRemembersTheirFolder() throws Exception {
		Path src = Files.createDirectories(tmp.resolve("src"));
		Files.writeString(src.resolve("a.txt"), "a");
		Files.createDirectories(src.resolve("sub"));
		Path other = Files.createDirectories(tmp.resolve("other"));

		FileChooserDialog dialog = new FileChooserDialog(null, "选择上传文件");
		dialog.openPath(src.toString(), true, false);
		SwingUtilities.invokeAndWait(() -> {
			// The two rows are a.txt and the sub folder.
			assertEquals(2, dialog.fileTable.getRowCount());
			dialog.fileTable.selectAll();
			dialog.confirmSelection();
		});
		assertEquals(FileChooserDialog.recentWidth, dialog.getVisibleTab());
		assertEquals(src.toString(), dialog.getCurrentPath());
		assertEquals(2, dialog.getSelectedItems().size());
		// The confirmed folder must be the first of the recent folders in the app config.
		assertEquals(src.toString(), App.getInstance().getAppConfig().getRecentDirs().getPaths().get(0));

		// The next chooser opens at that folder and lists it under the recent folders.
		FileChooserDialog next = new FileChooserDialog(null, "选择上传文件");
		SwingUtilities.invokeAndWait(() -> {
			// Without any openPath call, the new chooser already lists the two rows of src.
			assertEquals(2, next.fileTable.getRowCount());
		});
		// The folder named other is empty, so the table shows no rows before the recent entry is
		// used.
		next.openPath(other.toString(), true, false);
		SwingUtilities.invokeAndWait(() -> assertEquals(0, next.fileTable.getRowCount()));
		JTextArea entry = recentEntry(next.getContentPane(), src.toString());
		// The last registered mouse listener of the entry gets a button-1 press at (1, 1), called
		// directly rather than dispatched.
		entry.getMouseListeners()[entry.getMouseListeners().length - 1].mousePressed(
				new MouseEvent(entry, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
		// The listing puts the folder sub before the file a.txt.
		SwingUtilities.invokeAndWait(() -> assertEquals(List.of("sub", "a.txt"), List.of(
				((RemoteFile) next.fileTable.getFileAt(0)).getName(), ((RemoteFile) next.fileTable.getFileAt(1)).getName())));
		SwingUtilities.invokeAndWait(() -> {
			// Both choosers are disposed on the event thread.
			dialog.dispose();
			next.dispose();
		});
	}
}
