package seldanex;

import java.awt.Color;

/**
 * The current window theme and terminal colour scheme.
 */
public class ThemeManager {

	Theme theme = new Theme();

	ShellTheme shellTheme = new ShellTheme("default", Color.black, new Color(0xdddddd));

	public Theme getTheme() {
		return theme;
	}

	public ShellTheme getShellTheme() {
		return shellTheme;
	}

	public void setShellTheme(ShellTheme shellTheme) {
		this.shellTheme = shellTheme;
	}

	// colour schemes

	static final java.util.List<ShellTheme> shellThemes = java.util.Arrays.asList(
			new ShellTheme("default", Color.black, new Color(0xdddddd)),
			new ShellTheme("light", Color.white, Color.black),
			new ShellTheme("green", Color.black, new Color(0x00cc00)),
			new ShellTheme("blue", new Color(0x002b36), new Color(0x93a1a1)));

	{
		ShellTheme saved = findShellTheme(FileUtil.loadProperties(new java.io.File(App.getDataDir(), "theme.properties"))
				.getProperty("shellTheme"));
		if (saved != null) {
			shellTheme = saved;
		}
	}

	/** The terminal colour schemes the colour dialog offers. */
	public static java.util.List<ShellTheme> getShellThemes() {
		return shellThemes;
	}

	public ShellTheme findShellTheme(String name) {
		for (ShellTheme theme : shellThemes) {
			if (theme.getName().equals(name)) {
				return theme;
			}
		}
		return null;
	}

	/** Keeps the current scheme for the next start (theme.properties in the data folder). */
	public void saveShellTheme() {
		java.util.Properties props = new java.util.Properties();
		props.setProperty("shellTheme", shellTheme.getName());
		FileUtil.saveProperties(props, new java.io.File(App.getDataDir(), "theme.properties"));
	}
}
