/*
 * Holds a history drop-down's rows as a list of PathCommand in one column, and hands the whole
 * object to the renderer as each cell value.
 */
package seldanex.ui.tabBar;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import seldanex.PathCommand;

/** The rows of a history drop-down: one PathCommand per row, one column. */
public class HistoryTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	final ArrayList<PathCommand> commands = new ArrayList<PathCommand>();

	/**
	 * Neither this nor addCommand fires a table event.
	 */
	public void clear() {
		commands.clear();
	}

	public void addCommand(PathCommand command) {
		commands.add(command);
	}

	@Override
	public int getRowCount() {
		return commands.size();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return commands.get(row);
	}
}
