package seldanex.ui.table;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

import seldanex.ui.shell.ShellTableModel.Entry;

/**
 * The label ShellCellRenderer paints each cell with. When highlighted it draws a bar behind the
 * text: the used part of the row's disk.
 */
public class DiskUsageLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	boolean highlighted;

	Entry node;

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setNode(Entry node) {
		this.node = node;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (highlighted && node != null && node.getTotalSize() > 0) {
			int w = (int) ((getWidth() - 2) * node.getUsedSize() / node.getTotalSize());
			g.setColor(new Color(70, 160, 200, 60));
			g.fillRect(1, 1, w, getHeight() - 2);
		}
		super.paintComponent(g);
	}
}
