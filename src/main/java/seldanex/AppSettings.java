package seldanex;

/** The global "windows always on top" option; off. */
public class AppSettings {

	static boolean alwaysOnTop;

	public static boolean isAlwaysOnTop() {
		return alwaysOnTop;
	}
}
