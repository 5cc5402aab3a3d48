package seldanex.update;

/**
 * What the update server reports: the newest version and where to download it.
 */
public class UpdateInfo {

	int version;

	String url;

	public UpdateInfo(int version, String url) {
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
