package seldanex.ui.tabs;

import java.awt.event.MouseEvent;

/**
 * A tab event: which tab, and what happened to it.
 */
public class TabEvent {

	public static final int ADDED = 1, CLOSED = 2, SELECTED = 3, REMOVED = 4, MOVED = 5, CLICK = 6;

	TabContent tab;

	int type;

	MouseEvent mouseEvent;

	public TabEvent(TabContent tab, int type) {
		this.tab = tab;
		this.type = type;
	}

	public void setMouseEvent(MouseEvent e) {
		this.mouseEvent = e;
	}

	public int getType() {
		return type;
	}

	public TabContent getTab() {
		return tab;
	}
}
