package seldanex.ui.process;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import seldanex.ui.monitor.ProcessRow;

public class ProcessTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 9214869904181360720L;
	ArrayList<ProcessRow> nodes = new ArrayList<ProcessRow>();
	public static String COLUMN_PID = "PID";
	public static String COLUMN_USER = "用户";
	public static String COLUMN_MEMORY = "内存";
	public static String COLUMN_CPU = "CPU";
	public static String COLUMN_NAME = "名称";
	public static String COLUMN_LOCATION = "位置";
	public static String WORK_DIR = "工作目录";
	public static String NAME_COMMAND = "名称┋命令行";
	public static String SEND = "发送";
	public static String LOSS_PERCENT = "丢包%";

	/**
	 * Only these six names are columns; WORK_DIR, SEND, LOSS_PERCENT and COLUMN_NAME are not shown
	 * here, so columnIndex ranges 0 to 5.
	 */
	String[] columns = { COLUMN_PID, COLUMN_USER, COLUMN_MEMORY, COLUMN_CPU, NAME_COMMAND, COLUMN_LOCATION };

	public String columnHeader(int column) {
		return columns[column];
	}

	@Override
	public int getRowCount() {
		return nodes.size();
	}

	
	
	@Override
	public String getColumnName(int c) {
		return columns[c];
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	// Each row renders the whole process node; the column is resolved by the renderer.
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return nodes.get(rowIndex);
	}

	/**
	 * The list is held, not copied, so later changes to it change the rows directly; listeners are
	 * told everything changed.
	 */
	public void setNodes(ArrayList<ProcessRow> nodes) {
		this.nodes = nodes;
		fireTableDataChanged();
	}

	// Returns the row index of the given pid, or -1 if it is not listed.
	public int indexOfPid(int pid) {
		// Starts at -1 because it is incremented before the match test, so the first row is index
		// 0.
		int index = -1;
		for (ProcessRow row : nodes) {
			index++;
			if (row.getPid() == pid)
				return index;
		}
		return -1;
	}

	public void rowUpdated(ProcessRow node) {
		// Relies on the node's own row index matching its position in nodes; a stale index
		// repaints the wrong row or throws.
		fireTableRowsUpdated(node.getRowIndex(), node.getRowIndex());
	}

	public ArrayList<ProcessRow> getNodes() {
		return nodes;
	}
	
	// Replaces the rows without notifying listeners.
	public void replaceNodes(ArrayList<ProcessRow> nodeList) {
		nodes= nodeList;
	}


}
