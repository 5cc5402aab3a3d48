package seldanex.leftPanel;

/**
 * A new speed-test sample; isDownload() is true for the download runner, false for the upload one.
 */
public class TabChangeEvent {

	boolean download;

	public TabChangeEvent(boolean download) {
		this.download = download;
	}

	public boolean isDownload() {
		return download;
	}
}
