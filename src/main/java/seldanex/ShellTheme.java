/*
 * Pairs a scheme name with the terminal's background and foreground colours; ThemeManager matches
 * schemes by this name when it restores and saves the chosen one.
 */
package seldanex;

import java.awt.Color;

/**
 * A terminal colour scheme.
 */
public class ShellTheme {

	String name;

	Color background;

	Color foreground;

	public ShellTheme(String name, Color background, Color foreground) {
		this.name = name;
		this.background = background;
		this.foreground = foreground;
	}

	public String getName() {
		return name;
	}

	public Color getBackground() {
		return background;
	}

	public Color getForeground() {
		return foreground;
	}
}
