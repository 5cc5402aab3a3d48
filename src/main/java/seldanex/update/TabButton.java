package seldanex.update;

/**
 * What the update server reports: the newest version, where to download it, the home page.
 */
public class TabButton {

	int version;

	String url;

	String homeUrl;

	public TabButton(int version, String url, String homeUrl) {
		this.version = version;
		this.url = url;
		this.homeUrl = homeUrl;
	}

	public int getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getHomeUrl() {
		return homeUrl;
	}
}
