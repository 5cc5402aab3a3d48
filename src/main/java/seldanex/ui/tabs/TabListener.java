package seldanex.ui.tabs;

/**
 * Told by a TabBar about its tabs, in the order the bar fires the events.
 */
public interface TabListener {

	void tabAdded(TabEvent event);

	void tabClosed(TabEvent event);

	void tabSelected(TabEvent event);

	void tabRemoved(TabEvent event);

	void tabMoved(TabEvent event);
}
