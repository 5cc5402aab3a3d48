package seldanex.leftPanel;

/**
 * Told when a speed-test runner has a new sample.
 */
public interface TabListener {

	void sampleAdded(TabChangeEvent event);
}
