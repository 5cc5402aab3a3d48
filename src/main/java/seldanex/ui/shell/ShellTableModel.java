package seldanex.ui.shell;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The disks of the side monitor: one row per mounted file system, its path, used/total space and
 * size. Each cell holds the whole entry; ShellCellRenderer picks the field.
 */
public class ShellTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	String[] columns = { "路径", "已用/大小", "大小" };

	ArrayList<Entry> entries = new ArrayList<Entry>();

	public void setEntries(ArrayList<Entry> entries) {
		this.entries = entries;
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return entries.size();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public String getColumnName(int column) {
		return columns[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return entries.get(rowIndex);
	}

	/** One mounted file system; sizes in bytes. */
	public static class Entry {

		String name;

		long totalSize, usedSize, availableSize;

		public Entry(String name, long totalSize, long usedSize, long availableSize) {
			this.name = name;
			this.totalSize = totalSize;
			this.usedSize = usedSize;
			this.availableSize = availableSize;
		}

		public String getName() {
			return name;
		}

		public long getTotalSize() {
			return totalSize;
		}

		public long getUsedSize() {
			return usedSize;
		}

		public long getAvailableSize() {
			return availableSize;
		}

		/** A file system has no modification time. */
		public String getModifiedTime() {
			return "";
		}
	}
}
