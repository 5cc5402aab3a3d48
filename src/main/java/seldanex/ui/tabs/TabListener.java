package seldanex.ui.tabs;

/**
 * Told by a TabBar about its tabs, in the order the bar fires the events.
 */
public interface TabListener {

	void tabAdded(RemoteFilePanel event);

	void tabClosed(RemoteFilePanel event);

	void tabSelected(RemoteFilePanel event);

	void tabRemoved(RemoteFilePanel event);

	void tabMoved(RemoteFilePanel event);
}
