package seldanex.leftPanel;

/**
 * Told when a speed-test runner has a new sample.
 */
public interface TabListener {

	void tabChanged(TabChangeEvent event);
}
