package seldanex.ui.hostscan;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The hop table of a host-detect tab.
 */
public class HopTable extends JTable {

	private static final long serialVersionUID = 1L;

	public HopTable() {
		setRowHeight(22);
		setFillsViewportHeight(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
