package seldanex.ui.content;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * The lower panel of the window's left column; it paints the configured background colour.
 */
public class ContentPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	Color backgroundColor;

	public void setBackgroundColor(Color color) {
		this.backgroundColor = color;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (backgroundColor != null) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
