package seldanex.ui.filetree2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import com.alee.laf.button.WebButton;

/**
 * A flat toolbar button showing one icon-font glyph, painted with the given rendering hints.
 */
public class IconButton extends WebButton {
	private static final long serialVersionUID = 1L;
	RenderingHints renderingHints;

	public IconButton(String glyph) {
		super(glyph);
		setUndecorated(true);
	}

	public void setRenderingHints(RenderingHints renderingHints) {
		this.renderingHints = renderingHints;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (renderingHints != null) {
			((Graphics2D) g).addRenderingHints(renderingHints);
		}
		super.paintComponent(g);
	}
}
