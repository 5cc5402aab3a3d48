/*
 * Renders each file table cell from the row's RemoteFile, choosing the text by the column's id.
 * The name column also gets the file's icon. Size is blank for folders, and time is formatted as
 * year/month/day hours:minutes.
 */
package seldanex.ui.filetree2.table;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import seldanex.FileUtil;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.RemoteFilePanel;

/** Draws one column of a file table row: icon and name, size, type, time, permissions, owner. */
public class FileTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	RemoteFilePanel ftpUI;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// A null value leaves the base label's text empty, and passing false for focus means no
		// focus border is drawn.
		super.getTableCellRendererComponent(table, null, isSelected, false, row, column);
		RemoteFile f = (RemoteFile) value;
		// The id is looked up by model index, so a column the user has dragged elsewhere still
		// shows its own field.
		String id = ((FileTableModel) table.getModel()).getColumnId(table.convertColumnIndexToModel(column));
		// The same label draws every cell, so the icon from a name cell must be cleared before
		// other columns.
		setIcon(null);
		String text = "";
		if (id.equals(FileTableModel.COLUMN_NAME)) {
			text = f.getName();
			setIcon(FileUtil.getIcon(f));
		} else if (id.equals(FileTableModel.COLUMN_SIZE)) {
			text = f.isDirectory() ? "" : FileUtil.formatSize(f.getSize());
		} else if (id.equals(FileTableModel.COLUMN_TYPE)) {
			text = f.isDirectory() ? "文件夹" : FileUtil.getFileType(f.getName());
		} else if (id.equals(FileTableModel.COLUMN_MTIME)) {
			// The mtime is passed straight to Date, so it is read as milliseconds since the epoch.
			text = format.format(new Date(f.getMtime()));
		} else if (id.equals(FileTableModel.COLUMN_PERMISSION)) {
			text = f.getPermissionsString();
		} else if (id.equals(FileTableModel.COLUMN_OWNER)) {
			// The owner column shows the numeric uid.
			text = String.valueOf(f.getUid());
		}
		setText(text);
		return this;
	}

	public void setFtpUI(RemoteFilePanel ftpUI) {
		this.ftpUI = ftpUI;
	}
}
