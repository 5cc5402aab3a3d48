/*
 * Paints a non-opaque panel as an antialiased rounded box with a near-white fill and a grey
 * outline.
 */
package seldanex.ui.tabBar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/** The drop-down window's face: a light rounded box with a grey border. */
public class ContentPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public ContentPanel() {
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// A copy of the graphics keeps the hint and colours from reaching children painted
		// afterwards.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(new Color(250, 250, 250));
		// Minus one keeps the outline's far edges visible.
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
		g2.setColor(new Color(180, 180, 180));
		g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
		g2.dispose();
	}
}
