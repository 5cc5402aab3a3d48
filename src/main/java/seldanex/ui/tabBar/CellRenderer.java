/*
 * Draws a history row: the default renderer supplies the PathCommand's path text, then the folder
 * icon is set for type "dir" and the file icon for any other type.
 */
package seldanex.ui.tabBar;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import seldanex.PathCommand;

/** One history row: a folder or file glyph and the path. */
public class CellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		PathCommand cmd = (PathCommand) value;
		super.getTableCellRendererComponent(table, cmd.getCommand(), isSelected, false, row, column);
		// Only selected rows paint a background.
		setOpaque(isSelected);
		setIcon(javax.swing.UIManager.getIcon("dir".equals(cmd.getCmdType()) ? "FileView.directoryIcon" : "FileView.fileIcon"));
		return this;
	}
}
