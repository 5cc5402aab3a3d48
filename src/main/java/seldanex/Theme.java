package seldanex;

import java.awt.Color;

/**
 * The window's colours: the background tint and the selected/hovered tab colours.
 */
public class Theme {

	Color color = new Color(0x8cb4d8);

	Color hoverBackground = new Color(250, 250, 250);

	Color hoverForeground = new Color(30, 30, 30);

	public Color getColor() {
		return color;
	}

	public Color getHoverBackground() {
		return hoverBackground;
	}

	public Color getHoverForeground() {
		return hoverForeground;
	}
}
