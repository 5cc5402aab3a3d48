package seldanex.update;

/**
 * What the update server reports: the newest version and where to download it.
 */
public class TabButton {

	int version;

	String url;

	public TabButton(int version, String url) {
		this.version = version;
		this.url = url;
	}

	public int getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}
