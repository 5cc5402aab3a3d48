package seldanex;

/** What this system lets the program do. */
public class SystemUtil {

	/**
	 * Whether host detection may run: it goes through the system ping (org.telveto stand-in), which
	 * needs no raw-socket rights, so every user may.
	 */
	public static boolean getRoot() {
		return true;
	}
}
