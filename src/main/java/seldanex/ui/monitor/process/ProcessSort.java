package seldanex.ui.monitor.process;

/**
 * How the process lists are sorted: by memory or by CPU. One choice for the whole window, set by
 * the sort headers.
 */
public class ProcessSort {

	public static final int MEMORY = 0;

	public static final int CPU = 1;

	public static int defaultType = CPU;

	public int getSortType() {
		return defaultType;
	}
}
