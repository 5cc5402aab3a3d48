/*
 * Shows transfer tasks in one column with no header or grid lines, and opens a context menu when
 * the right mouse button is released. The menu gets the panel, this table and the shared model.
 */
package seldanex.ui.recentdir;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import seldanex.trans.TransTask;

/**
 * The transfer list: one task a row, drawn by {@link TransCellRenderer}; a right click opens the
 * retry / delete menu for the selected rows.
 */
public class TransTable extends JTable {

	private static final long serialVersionUID = 1L;

	TransTableModel model;

	public TransTable(TransPanel panel, TransTableModel model) {
		super(model);
		this.model = model;
		setTableHeader(null);
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setDefaultRenderer(Object.class, new TransCellRenderer());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					int row = rowAtPoint(e.getPoint());
					// A right click on an unselected row makes it the only selection, so the menu
					// acts on that row. A click inside an existing selection keeps all of its
					// rows. A click below the last row gives -1 and changes nothing.
					if (row >= 0 && !isRowSelected(row)) {
						setRowSelectionInterval(row, row);
					}
					new TransPopupMenu(panel, TransTable.this, model).show(TransTable.this, e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * The view row is converted to a model index before the task is read.
	 */
	public TransTask getTask(int viewRow) {
		return model.getTask(convertRowIndexToModel(viewRow));
	}
}
