/*
 * Draws each environment cell as a small-font label whose tool tip repeats the full value, with
 * alternate rows shaded.
 */
package seldanex.ui.process;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import seldanex.AppTheme;

/**
 * Renders the environment table of a process-detail tab: striped rows, the value as tool tip.
 */
public class EnvCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Focus is passed as false, so no focus border is drawn.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		label.setFont(AppTheme.systemFont11);
		label.setToolTipText(value == null ? null : value.toString());
		if (!isSelected) {
			// Only odd rows are opaque, so only they show the faint gray.
			label.setOpaque(row % 2 == 1);
			label.setBackground(new Color(100, 100, 100, 10));
		}
		return label;
	}
}
