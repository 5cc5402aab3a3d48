/*
 * Renders rows of a table whose cells hold Entry objects, one shared DiskUsageLabel painting every
 * cell. The model column index picks the text: 0 is the name, 1 is used/total size with
 * highlighting, 2 is total size and 4 is the modified time. Alignment and highlight are reset on
 * each call, and background and opacity are set on each call from selection and row parity.
 */
package seldanex.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import seldanex.AppTheme;
import seldanex.FileUtil;
import seldanex.ui.shell.ShellTableModel.Entry;

public class ShellCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -5750182745815209961L;
	Border emptyBorder = BorderFactory.createEmptyBorder(0, 2, 0, 2);
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	// Single component reused to paint every cell
	DiskUsageLabel leftPanel = new DiskUsageLabel();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		// Because the one label paints every cell, any property changed for one column must be set
		// again here, or it would carry over to the next cell painted.
		DiskUsageLabel label = leftPanel;
		// Mapping the view column to the model index keeps each field in its column even after the
		// user drags columns around.
		int columnIndex = table.convertColumnIndexToModel(col);
		label.setHorizontalAlignment(JLabel.LEFT);
		Entry node = null;
		
		
		label.setFont(AppTheme.systemFont11);
		label.setHighlighted(false);
		// A value that is not exactly an Entry leaves node null, and that null is still passed to
		// setNode below.
		if (value.getClass().equals(Entry.class)) {
			node = (Entry) value;
			String text = "";
			if (columnIndex == 4) {
				text = node.getModifiedTime();
			} else if (columnIndex == 1) {// 空间
				
				// Both sizes go through formatSize, so a used size of "12.5M" shows as "12M"
				// before the slash.
				text = formatSize(node.getUsedSize()) + "/" + formatSize(node.getTotalSize());
				label.setHorizontalAlignment(JLabel.RIGHT);
				label.setHighlighted(true);

				float v = 100f * node.getAvailableSize() / node.getUsedSize();
				label.setHorizontalAlignment(JLabel.RIGHT);
				
			} else if (columnIndex == 2) {
				text = FileUtil.formatSize(node.getTotalSize());
				label.setHorizontalAlignment(JLabel.RIGHT);

			} else if (columnIndex == 0) {
				text = node.getName() + "";
			}
			label.setText(text);
		}
		
		label.setBorder(emptyBorder);
		label.setFont(AppTheme.systemFont11);
		label.setNode(node);
		if (isSelected) {
			label.setBackground(AppTheme.translucentTeal);// 选中颜色
			label.setForeground(AppTheme.gray85);

			label.setOpaque(true);
		} else {
			// Even rows stay transparent; odd rows get a gray with alpha 10 of 255, giving faint
			// striping.
			int i = row % 2;
			label.setForeground(new Color(50, 50, 50));
			if (i == 0) {// 隔行变色

				label.setOpaque(false);
			} else {

				label.setOpaque(true);
				label.setBackground(new Color(100, 100, 100, 10));
			}
		}
		return label;
	}

	/**
	 * Replaces a dot, one digit and "M" with just "M", so "3.7M" becomes "3M"; text without that
	 * pattern is returned unchanged.
	 */
	static String formatSize(long size) {
		String ss = FileUtil.formatSize(size);
		return ss.replaceAll("\\.\\dM", "M");
	}


}
