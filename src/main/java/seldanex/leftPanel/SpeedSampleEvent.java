package seldanex.leftPanel;

/**
 * A new speed-test sample; isDownload() is true for the download runner, false for the upload one.
 */
public class SpeedSampleEvent {

	boolean download;

	public SpeedSampleEvent(boolean download) {
		this.download = download;
	}

	public boolean isDownload() {
		return download;
	}
}
