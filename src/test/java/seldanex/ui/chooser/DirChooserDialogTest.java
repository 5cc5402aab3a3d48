package seldanex.ui.chooser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirChooserDialogTest {
	@TempDir
	Path tmp;

	static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			if (child instanceof Container && button((Container) child, text) != null) {
				return button((Container) child, text);
			}
		}
		return null;
	}

	@Test
	void choosesAFolder() throws Exception {
		Files.createDirectories(tmp.resolve("downloads"));
		Files.writeString(tmp.resolve("a.txt"), "a");
		DirChooserDialog dialog = new DirChooserDialog(DirChooserDialog.MODE_DIRECTORY, null, "选择下载文件夹", false);
		dialog.selectPath(tmp.toString(), true, true);
		SwingUtilities.invokeAndWait(() -> {
			// Folder mode lists only the folders.
			assertEquals(1, dialog.fileTable.getRowCount());
			dialog.fileTable.setRowSelectionInterval(0, 0);
			button(dialog.getContentPane(), "确定").doClick();
			dialog.dispose();
		});
		assertEquals(DirChooserDialog.RESULT_OK, dialog.getResult());
		assertEquals(tmp.resolve("downloads").toString(), dialog.getSelectedPath());
	}

	@Test
	void saveModeTakesTheChosenFile() throws Exception {
		Files.createDirectories(tmp.resolve("downloads"));
		Files.writeString(tmp.resolve("a.txt"), "a");
		DirChooserDialog dialog = new DirChooserDialog(DirChooserDialog.MODE_SAVE, null, "保存", false);
		dialog.selectPath(tmp.toString(), true, true);
		SwingUtilities.invokeAndWait(() -> {
			// Folders first, then files.
			assertEquals(2, dialog.fileTable.getRowCount());
			dialog.fileTable.setRowSelectionInterval(1, 1);
			button(dialog.getContentPane(), "确定").doClick();
			dialog.dispose();
		});
		assertEquals(DirChooserDialog.RESULT_OK, dialog.getResult());
		assertEquals(tmp.resolve("a.txt").toString(), dialog.getSelectedPath());
	}
}
