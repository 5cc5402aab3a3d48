package seldanex.ui.browser.filetree2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.table.FileTable;
import seldanex.ui.filetree2.table.FileTableModel;

public class FileTransferHandlerTest {

	/** Drags t over the drop target at p; true when the target accepts it. */
	public static boolean dragEnter(DropTarget dt, Point p, Transferable t) {
		boolean[] accepted = new boolean[1];
		dt.dragEnter(new DropTargetDragEvent(dt.getDropTargetContext(), p, DnDConstants.ACTION_MOVE,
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

			public void acceptDrag(int action) {
				accepted[0] = true;
			}

			public void rejectDrag() {
				accepted[0] = false;
			}
		});
		return accepted[0];
	}

	/** What the table's drop target answers while t is dragged over point p. */
	static boolean accepts(JComponent target, Point p, Transferable t) throws Exception {
		boolean[] accepted = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			DropTarget dt = target.getDropTarget();
			accepted[0] = dragEnter(dt, p, t);
			dt.dragExit(new DropTargetEvent(dt.getDropTargetContext()));
		});
		return accepted[0];
	}

	static Transferable osFiles(File... files) {
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return DataFlavor.javaFileListFlavor.equals(f);
			}

			public Object getTransferData(DataFlavor f) {
				return List.of(files);
			}
		};
	}

	@Test
	void rowsGoOnlyOntoAnotherFolderWhileDesktopFilesGoAnywhere() throws Exception {
		RemoteDirectory d = new RemoteDirectory();
		d.setPath("/d");
		RemoteDirectory sub = new RemoteDirectory();
		sub.setName("sub");
		sub.setPath("/d/sub");
		RemoteFile file = new RemoteFile();
		file.setName("f.txt");
		file.setPath("/d/f.txt");
		d.getDirectories().add(sub);
		d.getFiles().add(file);
		FileTableModel model = new FileTableModel(false);
		model.setDirectory(d);
		FileTable table = new FileTable(null, null, false);
		table.setModel(model);
		table.setSize(600, 200);
		table.doLayout();
		FileTransferHandler handler = table.createTransferHandler();
		Point onSub = new Point(10, table.getRowHeight() / 2);
		Point onFile = new Point(10, table.getRowHeight() * 3 / 2);

		assertEquals(true, accepts(table, onSub, handler.new RowsTransferable(new Object[] { file })));
		assertEquals(false, accepts(table, onFile, handler.new RowsTransferable(new Object[] { sub })));
		assertEquals(false, accepts(table, onSub, handler.new RowsTransferable(new Object[] { sub })));
		assertEquals(true, accepts(table, onFile, osFiles(new File("x"))));
	}
}
