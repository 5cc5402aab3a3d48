package seldanex.leftPanel;

/**
 * Told when a speed-test runner has a new sample.
 */
public interface SpeedSampleListener {

	void sampleAdded(SpeedSampleEvent event);
}
