/*
 * Draws each process-table cell from the ProcessRow stored as its value, choosing text and
 * alignment by model column and shading alternate rows like the environment table.
 */
package seldanex.ui.process;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import seldanex.AppTheme;
import seldanex.FileUtil;
import seldanex.ui.monitor.ProcessRow;

/**
 * Renders a cell of the process table: every cell holds the whole process row, the model column
 * picks the field (PID, user, memory, CPU, name┋command line, location).
 */
public class ProcessCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// An empty value is passed so the label starts blank instead of showing the ProcessRow's
		// toString text.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, "", isSelected, false, row, column);
		ProcessRow p = (ProcessRow) value;
		String text = "";
		label.setHorizontalAlignment(JLabel.LEFT);
		// The model index keeps each field with its column if the view's columns are reordered.
		switch (table.convertColumnIndexToModel(column)) {
		case 0:
			text = String.valueOf(p.getPid());
			break;
		case 1:
			text = p.getName();
			break;
		case 2:
			text = FileUtil.formatSize(p.getSize());
			label.setHorizontalAlignment(JLabel.RIGHT);
			break;
		case 3:
			// CPU shows without a percent sign: 3.14159 becomes 3.1.
			text = String.format("%.1f", p.getRate());
			label.setHorizontalAlignment(JLabel.RIGHT);
			break;
		case 4:
			text = p.getLabel();
			break;
		default:
			// Column 5 and any higher index show the program file path.
			text = p.getPath();
		}
		label.setText(text);
		label.setToolTipText(column == 4 ? p.getCommand() : null);
		label.setFont(AppTheme.systemFont11);
		label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		if (!isSelected) {
			label.setOpaque(row % 2 == 1);
			label.setBackground(new Color(100, 100, 100, 10));
			label.setForeground(new Color(50, 50, 50));
		}
		return label;
	}
}
