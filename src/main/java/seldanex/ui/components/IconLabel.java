package seldanex.ui.components;

import com.alee.laf.label.WebLabel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import seldanex.AppTheme;

/**
 * A label that shows one FontAwesome glyph, drawn with the rendering hints it is given.
 */
public class IconLabel extends WebLabel {

	private static final long serialVersionUID = 1L;

	RenderingHints renderingHints;

	public IconLabel(String glyph) {
		super(glyph);
		setFont(AppTheme.fontSize12);
	}

	public void setRenderingHints(RenderingHints renderingHints) {
		this.renderingHints = renderingHints;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (renderingHints != null) {
			((Graphics2D) g).addRenderingHints(renderingHints);
		}
		super.paintComponent(g);
	}
}
