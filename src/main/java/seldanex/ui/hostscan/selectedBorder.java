package seldanex.ui.hostscan;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The hop table of a host-detect tab.
 */
public class selectedBorder extends JTable {

	private static final long serialVersionUID = 1L;

	public selectedBorder() {
		setRowHeight(22);
		setFillsViewportHeight(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
