package seldanex.ui.util.comparator;

/**
 * Orders whole numbers by value.
 */
public class NumberComparator extends RateComparator {
}
