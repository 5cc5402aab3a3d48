package seldanex.ui.monitor;

/**
 * The commands the monitor runs on the server (Linux /proc, ps, df), each over an exec channel of
 * the terminal's SSH session. MonitorCommand parses each one's output.
 */
public class MonitorCommands {

	/** Process details with start time and environment, once at start and for chosen PIDs. */
	public static String pidFields = "ps -HewO lstart ex";

	/** The program file of each process. */
	public static String llFields = "ls --color=never -l /proc/[0-9]*/exe 2>/dev/null";

	/** User names by uid. */
	public static String userFields = "cat /etc/passwd";

	/** CPU time counters. */
	public static String firstBatchCommand = "cat /proc/stat";

	/** Memory and swap. */
	public static String secondBatchCommand = "cat /proc/meminfo";

	/** Bytes received and sent per network interface. */
	public static String thirdBatchCommand = "cat /proc/net/dev";

	/** CPU time and resident memory of each process, and its owner's uid. */
	public static String exeFields = "cat /proc/[0-9]*/stat 2>/dev/null; grep -H ^Uid: /proc/[0-9]*/status 2>/dev/null";

	/** The disks: size, used and free space of each mounted file system. */
	public static String monitorCommand = "df -kP 2>/dev/null";
}
