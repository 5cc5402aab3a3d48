package seldanex.ui.tabBar;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/** The list of a history drop-down: one column, no header, no sorting, transparent. */
public class HistoryTable extends JTable {
	private static final long serialVersionUID = 1L;

	public HistoryTable(HistoryTableModel model) {
		super(model);
		setTableHeader(null);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		setRowHeight(24);
	}
}
