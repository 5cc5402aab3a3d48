package seldanex.event;

/** A saved connection or connection folder was added, changed, moved or deleted. */
public class DragWindow extends AppEvent {

	/** The folder whose content changed. */
	String path;

	public DragWindow(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
