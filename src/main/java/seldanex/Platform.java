package seldanex;

/**
 * The operating system the program runs on, and how it was installed.
 */
public class Platform {

	static final String OS = System.getProperty("os.name").toLowerCase();

	public static boolean isMac() {
		return OS.startsWith("mac");
	}

	public static boolean isLinux() {
		return OS.contains("linux");
	}

	public static boolean isWindows() {
		return OS.startsWith("windows");
	}

	/**
	 * True when the program was started by an installer to finish an update (system property
	 * seldanex.installer=true).
	 */
	public static boolean isInstallerMode() {
		return Boolean.getBoolean("seldanex.installer");
	}

	/** Host detection pings through the system's ping, which every supported system has. */
	public static boolean isDetectEnabled() {
		return true;
	}

	/** The user's home folder exists on this machine. */
	public static boolean hasHomeDirectory() {
		return new java.io.File(System.getProperty("user.home")).isDirectory();
	}

	/** The editor chooser recommends Notepad++, which only Windows runs. */
	public static boolean shouldShowEditorTip() {
		return isWindows();
	}

	/**
	 * Whether the process table adds its own header click sorting. Swing's table header already
	 * sorts a table that has a row sorter on click, so a second toggle would undo it.
	 */
	public static boolean isHeaderClickable() {
		return false;
	}
}
