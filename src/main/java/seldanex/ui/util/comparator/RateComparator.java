package seldanex.ui.util.comparator;

import java.util.Comparator;

/**
 * Orders numbers of any kind by value.
 */
public class RateComparator implements Comparator<Number> {

	@Override
	public int compare(Number a, Number b) {
		return Double.compare(a.doubleValue(), b.doubleValue());
	}
}
