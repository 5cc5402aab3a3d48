package seldanex.ui.filetree2.table;

import com.alee.extended.filechooser.WebFileTableModel;

import java.util.ArrayList;
import java.util.List;

import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;

/**
 * The rows of a {@link FileTable}: the folders, then the files, of one directory. Every cell of a
 * row holds the row's RemoteDirectory or RemoteFile; the renderer and the sorter read the column.
 */
public class FileTableModel extends WebFileTableModel {
	private static final long serialVersionUID = 1L;
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_MTIME = "mtime";
	public static final String COLUMN_PERMISSION = "permission";
	public static final String COLUMN_OWNER = "owner";
	static final String[] NAMES = { "名称", "大小", "类型", "修改时间", "权限", "所有者" };

	List<Object> items = new ArrayList<Object>();
	RemoteDirectory directory;
	boolean editArmed;

	public FileTableModel(boolean local) {
		super(local ? new String[] { COLUMN_NAME, COLUMN_SIZE, COLUMN_TYPE, COLUMN_MTIME }
				: new String[] { COLUMN_NAME, COLUMN_SIZE, COLUMN_TYPE, COLUMN_MTIME, COLUMN_PERMISSION, COLUMN_OWNER });
	}

	/** Shows the listed folders and files of dir. */
	public void setDirectory(RemoteDirectory dir) {
		directory = dir;
		items = new ArrayList<Object>(dir.getDirectories());
		items.addAll(dir.getFiles());
		fireTableDataChanged();
	}

	public void setAsTab(RemoteDirectory dir) {
		setDirectory(dir);
	}

	public RemoteDirectory getDirectory() {
		return directory;
	}

	public Object getItemAt(int row) {
		return items.get(row);
	}

	public Object getRowObject(int row) {
		return getItemAt(row);
	}

	public Object getItem(int row) {
		return getItemAt(row);
	}

	public int indexOfPath(String path) {
		for (int i = 0; i < items.size(); i++) {
			if (((RemoteFile) items.get(i)).getPath().equals(path)) {
				return i;
			}
		}
		return -1;
	}

	public void addItem(Object item) {
		items.add(item);
		fireTableRowsInserted(items.size() - 1, items.size() - 1);
	}

	public void removePath(String path) {
		int i = indexOfPath(path);
		if (i > -1) {
			items.remove(i);
			fireTableRowsDeleted(i, i);
		}
	}

	/** Lets the next edit of a name cell start (a slow single click); other edits are refused. */
	public void logMessage() {
		editArmed = true;
	}

	@Override
	public String getColumnName(int column) {
		return NAMES[column];
	}

	@Override
	public int getRowCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		return items.get(row);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return Object.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		boolean editable = editArmed && column == 0;
		editArmed = false;
		return editable;
	}

	/** The editor hands back the renamed entry, which replaces the row. */
	@Override
	public void setValueAt(Object value, int row, int column) {
		items.set(row, value);
		fireTableRowsUpdated(row, row);
	}
}
