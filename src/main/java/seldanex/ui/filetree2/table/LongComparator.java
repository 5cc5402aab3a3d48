package seldanex.ui.filetree2.table;

/** Orders the size, time and permission columns of the file table. */
public class LongComparator {
	public int compare(long a, long b) {
		return Long.compare(a, b);
	}
}
