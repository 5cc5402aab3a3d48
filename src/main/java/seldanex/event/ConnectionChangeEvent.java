package seldanex.event;

/** A saved connection or connection folder was added, changed, moved or deleted. */
public class ConnectionChangeEvent extends AppEvent {

	/** The folder whose content changed. */
	String path;

	public ConnectionChangeEvent(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
