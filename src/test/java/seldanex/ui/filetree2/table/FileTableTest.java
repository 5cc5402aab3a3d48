/*
 * Tests the file table on small directories built in memory under /d: column sorting with folders
 * kept apart from files, a double click on empty space, and a local rename that fails on disk. The
 * tables are built with null collaborators and given their model directly, and names reads the
 * entries in the order the table shows them through getFileAt.
 */
package seldanex.ui.filetree2.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SortOrder;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.tabWrap.FileNameCellEditor;
import seldanex.ui.filetree2.tree.FileTree;

class FileTableTest {

	/**
	 * A remote file entry under /d with the given size.
	 */
	static RemoteFile file(String name, long size) {
		RemoteFile f = new RemoteFile();
		f.setName(name);
		f.setPath("/d/" + name);
		f.setSize(size);
		f.setLocal(false);
		return f;
	}

	/**
	 * A remote folder entry under /d with no children.
	 */
	static RemoteDirectory dir(String name) {
		RemoteDirectory d = new RemoteDirectory();
		d.setName(name);
		d.setPath("/d/" + name);
		d.setLocal(false);
		return d;
	}

	static List<String> names(FileTable table) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < table.getRowCount(); i++) {
			names.add(((RemoteFile) table.getFileAt(i)).getName());
		}
		return names;
	}

	@Test
	void sortsByTheClickedColumnWithFoldersFirst() {
		RemoteDirectory d = dir("d");
		d.getDirectories().add(dir("zeta"));
		d.getFiles().add(file("b.txt", 300));
		d.getFiles().add(file("a.txt", 20));
		d.getFiles().add(file("c.txt", 1));
		FileTableModel model = new FileTableModel(false);
		model.setDirectory(d);
		FileTable table = new FileTable(null, null, false);
		table.setModel(model);

		// Default order: the folder first, then files by name.
		assertEquals(List.of("zeta", "a.txt", "b.txt", "c.txt"), names(table));

		int size = model.getColumnIndex(FileTableModel.COLUMN_SIZE);
		// First toggle sorts by size ascending (1, 20, 300), with the folder still ahead of the
		// files.
		table.getRowSorter().toggleSortOrder(size);
		assertEquals(List.of("zeta", "c.txt", "a.txt", "b.txt"), names(table));
		// Second toggle reverses to descending, and the whole order flips, so the folder moves to
		// the end after 300, 20 and 1.
		table.getRowSorter().toggleSortOrder(size);
		assertEquals(SortOrder.DESCENDING, ((RowSorter.SortKey) table.getRowSorter().getSortKeys().get(0)).getSortOrder());
		assertEquals(List.of("b.txt", "a.txt", "c.txt", "zeta"), names(table));

		// A path with no entry selects nothing rather than failing.
		table.addPathToSelection("/d/missing");
		assertEquals(0, table.getSelectedRowCount());
	}

	@Test
	void aDoubleClickBelowTheLastRowOpensNothing() throws Exception {
		RemoteDirectory d = dir("d");
		d.getFiles().add(file("a.txt", 20));
		FileTableModel model = new FileTableModel(false);
		model.setDirectory(d);
		FileTable table = new FileTable(null, null, false);
		table.setModel(model);
		// the table drawn taller than its one row, as in a tall pane
		table.setSize(400, 10 * table.getRowHeight());
		// A double release at five row heights down, well below the only row, which spans the
		// first row height.
		SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED,
				System.currentTimeMillis(), 0, 20, 5 * table.getRowHeight(), 2, false, MouseEvent.BUTTON1)));
		// The model still shows d, so no entry was opened.
		assertEquals(d, model.getDirectory());
	}

	@Test
	void aLocalRenameThatFailsKeepsTheEntry(@TempDir Path tmp) throws Exception {
		// The inner folder makes taken a non-empty folder.
		Files.createDirectories(tmp.resolve("taken/inside"));
		Files.createDirectories(tmp.resolve("d"));
		Files.writeString(tmp.resolve("a.txt"), "a");
		// A local model and a tree over it for the editor, so the rename is tried on disk.
		FileTableModel model = new FileTableModel(true);
		FileTable table = new FileTable(null, null, true);
		FileNameCellEditor editor = new FileNameCellEditor();
		editor.setFileTree(new FileTree(true, model));
		RemoteFile f = file("a.txt", 1);
		RemoteDirectory d = dir("d");
		// The same failing rename is tried for a file and for a folder.
		for (RemoteFile entry : List.of(f, d)) {
			String path = tmp.resolve(entry.getName()).toString();
			entry.setPath(path);
			entry.setLocal(true);
			SwingUtilities.invokeAndWait(() -> {
				// a non-empty folder of that name is there, so the rename on disk fails
				((JTextComponent) editor.getTableCellEditorComponent(table, entry, true, 0, 0)).setText("taken");
				// The editor hands back the same entry object.
				assertEquals(entry, editor.getCellEditorValue());
			});
			// The failed rename leaves the entry's path as it was.
			assertEquals(path, entry.getPath());
		}
	}
}
