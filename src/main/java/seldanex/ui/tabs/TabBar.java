/*
 * A Swing panel that lays tab buttons out in a left-aligned FlowLayout, which wraps them onto
 * extra rows. It keeps an ordered list of TabContent entries whose positions match the button
 * order, and it tracks one selected tab whose component is shown in a TabPanel. Adding, selecting,
 * closing and drag-reordering tabs update that list, renumber each tab's index, refresh button
 * colours and notify registered TabListeners. During a drag, computeDropIndex turns a screen point
 * into an insertion index and places a DragWindow as the drop marker; insertTab then moves the
 * tab. After changes to the tabs, adjustHeight sets a minimum height from the last button's bottom
 * edge in a later event-dispatch pass so the parent can lay out again.
 */
package seldanex.ui.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import seldanex.App;
import seldanex.Theme;
import seldanex.FileUtil;
import seldanex.ui.host.HostPanel;
import seldanex.ui.hostview.HostView;

public class TabBar extends JPanel {

	private static final long serialVersionUID = -5176496054246081319L;

	/**
	 * Refers to this panel; computeDropIndex reads its width through it.
	 */
	TabBar self;

	/**
	 * Shows the selected tab's component; selection code hands components to it through
	 * setSelected.
	 */
	TabPanel tabPanel;

	/**
	 * Drop marker that computeDropIndex moves, resizes and shows or hides.
	 */
	DragWindow dragWindow;

	/**
	 * Optional; when set, computeDropIndex scrolls while a drag nears the visible edges.
	 */
	JScrollPane scrollPane;

	/**
	 * The button most recently moved by insertTab.
	 */
	TabButton insertButton = null;

	/**
	 * Order matches the order of the buttons in this panel, and after updateLayoutIndices each
	 * entry's index equals its position.
	 */
	ArrayList<TabContent> tabs = new ArrayList<TabContent>();

	int selectedIndex;

	TabContent selectedTab;

	JPanel currentPath;

	ArrayList<TabListener> listeners = new ArrayList<TabListener>();

	int vgap = 2;

	FlowLayout flowLayout;

	Theme theme;

	Thread monitorThread;

	boolean forGroup = false;

	boolean forGroupItem = false;

	boolean hovered = false;

	boolean pressed = true;

	boolean popupMenuEnabled = true;

	boolean closeEnabled = true;

	boolean dragging = false;

	/**
	 * Passed to every new button; the drop marker is drawn two pixels shorter, so 20 by default.
	 */
	int tabButtonHeight = 22;

	boolean dragEnabled = true;

	public TabBar() {

		self = this;

		setOpaque(false);

		JFrame topFrame = ((JFrame) SwingUtilities.getWindowAncestor(this));

		dragWindow = new DragWindow(topFrame);

		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		// Vertical gap 2 and horizontal gap 2 at start; updateLayout later sets the horizontal gap
		// to 4.
		flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setVgap(vgap);
		flowLayout.setHgap(2);

		setLayout(flowLayout);

		setBackground(new Color(0xfafafa));

		tabPanel = new TabPanel();

		// A width change can change how many rows the buttons wrap into, so the minimum height is
		// recomputed.
		addComponentListener(new ComponentListener() {

			public void componentShown(ComponentEvent e) {

			}

			public void componentResized(ComponentEvent e) {

				adjustHeight();
			}

			public void componentMoved(ComponentEvent e) {

			}

			public void componentHidden(ComponentEvent e) {

			}
		});

	}

	/**
	 * Each tab is updated before the theme is read, and the repaint uses the newly cached theme.
	 */
	public void refresh() {

		dragWindow.refresh();

		for (TabContent wrap : tabs) {
			wrap.update();
		}

		// Cached for paintBackground, which does not query the theme manager itself.
		theme = App.getInstance().getThemeManager().getTheme();

		repaint();

	}

	// Fills the bar with a vertical gradient towards the theme's colour.
	protected void paintBackground(Graphics g) {

		// Nothing is painted until refresh has cached the theme.
		if (theme != null) {

			Graphics2D g2d = (Graphics2D) g;

			Color bgColor = theme.getColor();

			bgColor = FileUtil.darken(bgColor);

			// The gradient runs to five times the height, so the bar only shows the first fifth of
			// the blend from light grey toward the theme colour.
			GradientPaint paint = new GradientPaint(0, 0, new Color(0xf7f7f7), 0,
					getHeight() * (5), theme.getColor());

			g2d.setPaint(paint);

			g2d.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	public void fireEvent(TabEvent event) {
		// Listeners are called in the order they were added, and an event type not matched below
		// is ignored.
		for (TabListener listener : listeners) {
			int type = event.getType();
			if (type == TabEvent.ADDED) {
				listener.tabAdded(event);
			} else if (type == TabEvent.CLOSED) {
				listener.tabClosed(event);
			} else if (type == TabEvent.SELECTED) {
				listener.tabSelected(event);
			} else if (type == TabEvent.REMOVED) {
				listener.tabRemoved(event);
			} else if (type == TabEvent.MOVED) {
				listener.tabMoved(event);
			}
		}
	}

	public void addTabListener(TabListener listener) {
		listeners.add(listener);
	}

	public void closeOtherTabs(TabContent tab) {

		// Iterates over a copy because closeTab removes entries from tabs, which would break
		// iteration over the live list.
		ArrayList<TabContent> tabList2 = (ArrayList<TabContent>) tabs.clone();

		for (TabContent wrap : tabList2) {
			if (!wrap.equals(tab)) {
				closeTab(wrap);
			}
		}
	}

	public void closeAllTabs() {
		// Closes from the end; each closed selected tab hands selection to the tab before it, and
		// every call fires its own events.
		while (tabs.size() > 0) {
			TabContent tab = tabs.get(tabs.size() - 1);
			closeTab(tab);
		}
	}

	/**
	 * The successor is chosen before removal. With A,B,C and C selected at index 2, the last
	 * index, B (index 1) is chosen; if B is selected, index 1 after removal is C, its right
	 * neighbour. A lone tab leaves nothing selected.
	 */
	public void closeTab(TabContent tab) {

		TabContent selectTab = null;
		int selectIndex = -1;
		int closeIndex = tab.getIndex();

		if (tab.isSelected() && tabs.size() > 1) {
			if (closeIndex == tabs.size() - 1) {
				selectIndex = closeIndex - 1;
			} else {
				selectIndex = closeIndex;
			}
		}

		tabs.remove(tab);

		// Removes the button from this panel so the component list stays aligned with tabs.
		remove(tab.getButton());

		if (tab.isSelected()) {
			tabPanel.refresh();
		}

		if (selectIndex > -1) {
			selectTab = tabs.get(selectIndex);
			selectTab.setSelected(true);
			selectTab.refresh();

			selectedTab = selectTab;
			tabPanel.setSelected(selectTab.getComponent());
		}

		// Renumbers the remaining tabs so each getIndex again matches its list position.
		updateLayoutIndices();
		adjustHeight();

		// CLOSED for the removed tab is fired before SELECTED for its successor.
		TabEvent tabEvent = new TabEvent(tab, TabEvent.CLOSED);

		fireEvent(tabEvent);

		if (selectTab != null) {

			deselectOthers(selectTab);

			TabEvent tabEvent2 = new TabEvent(selectTab, TabEvent.SELECTED);

			fireEvent(tabEvent2);

		}

	}

	public TabContent addTab(JComponent wrapComponent, String name, int index) {
		return addTab(wrapComponent, name, index, false);
	}

	/**
	 * The new tab always becomes the selected one, and only a SELECTED event is fired. The index
	 * must lie between 0 and the tab count, or ArrayList.add throws IndexOutOfBoundsException.
	 */
	public TabContent addTab(JComponent wrapComponent, String name, int index, boolean indicatorEnable) {

		this.selectedIndex = index;

		TabContent tab = new TabContent(name);
		tab.setComponent(wrapComponent);
		tab.setSelected(true);
		tab.setIndex(index);
		tabs.add(index, tab);
		selectedTab = tab;

		TabButton tabButton = createTabButton(tab, this, indicatorEnable);

		tab.setButton(tabButton);
		// The same index is used in the container, which holds only tab buttons in list order.
		add(tabButton, index);

		updateLayoutIndices();
		deselectOthers(tab);
		tab.refresh();

		tabPanel.setSelected(tab.getComponent());

		doLayout();
		repaint();
		adjustHeight();

		TabEvent tabEvent = new TabEvent(tab, TabEvent.SELECTED);
		fireEvent(tabEvent);

		return tab;

	}

	/**
	 * Shows a component without changing which tab is marked selected.
	 */
	public void showComponent(JComponent component) {
		tabPanel.setSelected(component);
		doLayout();
		repaint();
	}

	/**
	 * Appends after the last tab.
	 */
	public TabContent addTab(JComponent wrapComponent, String name, boolean indicatorEnable) {
		int index = tabs.size();
		return addTab(wrapComponent, name, index, indicatorEnable);
	}

	public TabContent addTab(JComponent wrapComponent, String name) {
		return addTab(wrapComponent, name, false);
	}

	/**
	 * Matches the exact class HostPanel, so subclasses are skipped; returns null when no tab
	 * matches.
	 */
	public TabContent findTabByHost(String hostName) {

		TabContent tab = null;

		for (TabContent wrap : tabs) {
			JComponent cp = wrap.getComponent();

			if (!cp.getClass().equals(HostPanel.class))
				continue;

			HostPanel dp = (HostPanel) cp;

			if (dp.getHostName().equals(hostName)) {
				tab = wrap;
				break;
			}

		}

		return tab;

	}
	
	/**
	 * Same search as findTabByHost but over tabs whose component's class is exactly HostView.
	 */
	public TabContent findTabByHostName(String hostName) {

		TabContent tab = null;

		for (TabContent wrap : tabs) {
			JComponent cp = wrap.getComponent();

			if (!cp.getClass().equals(HostView.class))
				continue;

			HostView dp = (HostView) cp;

			if (dp.getHostName().equals(hostName)) {
				tab = wrap;
				break;
			}

		}

		return tab;

	}

	/**
	 * Relies on tab.getIndex being current, as updateLayoutIndices keeps it.
	 */
	public void selectTab(TabContent tab) {

		hovered = true;
		int index = tab.getIndex();
		this.selectedIndex = index;
		tab.setSelected(true);
		tab.refresh();

		selectedTab = tab;

		deselectOthers(tab);

		doLayout();
		repaint();

		TabEvent tabEvent = new TabEvent(tab, TabEvent.SELECTED);

		fireEvent(tabEvent);
	}

	/**
	 * Compares with equals; the one matching tab is marked selected and its component is handed to
	 * tabPanel, and all others are cleared.
	 */
	void deselectOthers(TabContent tab) {
		for (TabContent wrap : tabs) {
			if (!wrap.equals(tab)) {
				wrap.setSelected(false);
				wrap.getButton().refreshColors();
			} else {
				wrap.setSelected(true);
				wrap.getButton().refreshColors();

				tabPanel.setSelected(tab.getComponent());
			}
		}

	}

	/**
	 * Clears only the tabs' flags and colours; selectedTab and the shown component stay as they
	 * were.
	 */
	public void deselectAll() {
		for (TabContent wrap : tabs) {
			wrap.setSelected(false);
			wrap.getButton().refreshColors();
			wrap.refresh();
		}
	}

	/**
	 * insertIndex is the tab's final position in the list, as produced by computeDropIndex.
	 */
	void insertTab(TabContent tab, int insertIndex) {
		insertButton = tab.getButton();
		// Adding a component that is already a child of this container moves it to the new
		// position.
		add(insertButton, insertIndex);

		insertButton.refreshColors();

		// Every child is cast to TabButton, so the bar must hold nothing else.
		for (Component component : getComponents()) {
			if (!component.equals(insertButton)) {
				TabButton cb = (TabButton) component;
				cb.refreshColors();
			}
		}

		// Removes by the tab's old index, which must still be current, then reinserts at the
		// target position.
		tabs.remove(tab.getIndex());
		tabs.add(insertIndex, tab);
		this.selectedIndex = insertIndex;
		selectedTab = tab;

		updateLayoutIndices();
		adjustHeight();

		TabEvent tabEvent = new TabEvent(tab, TabEvent.MOVED);

		fireEvent(tabEvent);
	}

	/**
	 * Lays out now, then measures after a 10 ms pause on App.executor and a hop back to the
	 * event-dispatch thread, so the button positions it reads come from a finished layout.
	 */
	void adjustHeight() {

		doLayout();

		App.executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						JComponent parent = (JComponent) getParent();

						if (parent != null) {

							Dimension dim = getPreferredSize();

							Insets bi = getBorder().getBorderInsets(TabBar.this);

							// Example: zero insets and a last button at y 26 with height 22 give
							// 48, and the minimum height set is 47.
							int minHeight = bi.bottom + bi.top;

							if (tabs.size() > 0) {

								TabContent tab = tabs.get(tabs.size() - 1);

								TabButton button = tab.getButton();

								minHeight += button.getLocation().getY() + button.getHeight();

							} else {
								minHeight = (int) dim.getHeight();
							}

							// The height of 50 is replaced on the next line.
							Dimension dimp = new Dimension((int) dim.getWidth(), 50);
							dimp.setSize((int) dim.getWidth(), minHeight - 1);
							setMinimumSize(dimp);

							parent.validate();
							parent.revalidate();
							parent.doLayout();
							parent.repaint();

						}
					}
				});
			}
		});
	}

	void updateLayoutIndices() {
		for (int i = 0; i < tabs.size(); i++) {

			TabContent tab = tabs.get(i);

			tab.setIndex(i);
		}
	}

	/**
	 * Returns the component count, not -1, when the component is absent; with three buttons that
	 * is 3.
	 */
	int indexOf(Component component) {
		int index = 0;
		for (Component cp : getComponents()) {
			if (cp.equals(component)) {
				break;
			}
			index++;
		}
		return index;
	}

	public void removeButton(TabContent tab) {
		remove(tab.getButton());
		doLayout();
		repaint();
	}

	public void refreshTab(TabContent tab) {
		tab.getButton().bindTab(tab);
		doLayout();
		repaint();
	}

	/**
	 * Returns -1 when the drop would not change the order. The point is converted in place from
	 * screen to panel coordinates, so the caller's Point is changed.
	 */
	public int computeDropIndex(TabButton srcButton, Point point) {

		Point dpoint = new Point();

		SwingUtilities.convertPointFromScreen(point, this);

		Component cp = getComponentAt(point);
		int cIndex = indexOf(srcButton);
		int gap = 4;
		boolean insert = true;
		int insertIndex = -1;

		Point btn_point = null;

		boolean find = false;

		// Not over a button: look for the nearest button to the left on the same row
		if (cp != null && !cp.getClass().equals(TabButton.class)) {
			Point p = new Point();
			p.y = (int) point.getY();
			p.x = (int) point.getX();
			Component cp2;
			// Walks one pixel at a time toward x 0 until a TabButton is under the point; gaps
			// report this panel itself.
			for (cp2 = cp; p.getX() > 0 && !cp2.getClass().equals(TabButton.class); cp2 = getComponentAt(p)) {
				p.x--;
			}
			if (cp2.getClass().equals(TabButton.class)) {
				find = true;
				cp = cp2;
			}
		}

		// Still nothing: look to the right
		if (cp != null && !cp.getClass().equals(TabButton.class)) {
			Point p = new Point();
			p.y = (int) point.getY();
			p.x = (int) point.getX();
			Component cp2;
			for (cp2 = cp; p.getX() < self.getWidth() && !cp2.getClass().equals(TabButton.class); cp2 = getComponentAt(p)) {
				p.x++;
			}
			if (cp2 != null && cp2.getClass().equals(TabButton.class)) {
				find = true;
				cp = cp2;
			}

		}

		if (cp != null) {
			if (cp.getClass().equals(TabButton.class)) {
				TabButton button = (TabButton) cp;
				btn_point = SwingUtilities.convertPoint(this, point, button);

				dpoint.y = button.getLocationOnScreen().y;
				dpoint.x = button.getLocationOnScreen().x;

				insertIndex = indexOf(button);

				// Past the button's midpoint means dropping after it. A button at screen x 100 and
				// width 80 puts the marker at 100 + 80 + 2 - 1 = 181, and the index is raised by
				// one.
				if (btn_point.x > button.getWidth() / 2) {
					dpoint.x += button.getWidth() + (gap / 2);
					insertIndex++;
				} else {
					dpoint.x -= (gap / 2);
				}

				dpoint.x -= 1;

				// Dropping just before or just after the dragged button leaves the order
				// unchanged.
				if (cIndex == insertIndex) {
					insert = false;
				}
				
				if (cIndex + 1 == insertIndex) {
					insert = false;
				}


			} else if (cp.getClass().equals(TabBar.class)) {

				insert = false;

			}

		} else {

			insert = false;
		}

		// Scrolls down when the pointer goes below the scroll pane's height. When the bar is
		// scrolled up and the pointer is above the visible area, a 5-pixel strip above the pointer
		// is scrolled into view.
		if (scrollPane != null) {

			Rectangle crec = getBounds();

			if (point.y > scrollPane.getHeight()) {

				Rectangle rectangle = new Rectangle(0, (int) point.getY(), getWidth(), 5);

				scrollRectToVisible(rectangle);
			}

			if (crec.getY() < 0) {

				int n = crec.y + (point.y);

				if (n < 0) {

					Rectangle rectangle = new Rectangle(crec.x, point.y - 5, getWidth(), 5);

					scrollRectToVisible(rectangle);
				}
			}

		}

		if (!insert) {

			insertIndex = -1;

		} else {

			// The index was found in a list that still holds the dragged tab. With A,B,C,D and A
			// dragged after C, 3 becomes 2, and removing A and inserting at 2 gives B,C,A,D.
			if ((insertIndex - cIndex) > 1) {
				insertIndex--;
			}

		}

		// dpoint stays at the origin unless a button was found, so the marker is hidden when no
		// target exists.
		if (dpoint.getX() > 0 && dpoint.getY() > 0) {

			dragWindow.setLocation(dpoint);

			dragWindow.setSize(dragWindow.getWidth(), tabButtonHeight - 2);

			dragWindow.setVisible(true);

		} else {

			dragWindow.setVisible(false);

		}

		return insertIndex;

	}

	/**
	 * The button is built with the group flags current at this moment.
	 */
	TabButton createTabButton(TabContent tab, TabBar tabBar, boolean indicatorEnable) {

		TabButton label = new TabButton(tab, tabBar, forGroup, forGroupItem, indicatorEnable,
				tabButtonHeight);

		return label;
	}

	public DragWindow getDragWindow() {
		return dragWindow;
	}

	public void setDragWindow(DragWindow dragWin) {
		this.dragWindow = dragWin;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public void setScrollPane(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	public TabButton getInsertButton() {
		return insertButton;
	}

	public void setInsertButton(TabButton insertButton) {
		this.insertButton = insertButton;
	}

	public TabPanel getTabPanel() {
		return tabPanel;
	}

	public void setTabPanel(TabPanel tabPanel) {
		this.tabPanel = tabPanel;
	}

	/**
	 * Returns the live list, so changes made through it skip index renumbering and button updates.
	 */
	public ArrayList<TabContent> getTabs() {
		return tabs;
	}

	public void setTabs(ArrayList<TabContent> tabList) {
		this.tabs = tabList;
	}

	public Thread getMonitorThread() {
		return monitorThread;
	}

	public void setMonitorThread(Thread monThread) {
		this.monitorThread = monThread;
	}

	public boolean isForGroup() {
		return forGroup;
	}

	public void setForGroup(boolean forGroup) {
		this.forGroup = forGroup;
		updateLayout();
	}

	public TabContent getSelectedTab() {
		return selectedTab;
	}

	public void setSelectedTab(TabContent selectedTabWrap) {
		this.selectedTab = selectedTabWrap;
	}

	public boolean isForGroupItem() {
		return forGroupItem;
	}

	public void setForGroupItem(boolean forGroupItem) {
		this.forGroupItem = forGroupItem;
		updateLayout();
	}

	/**
	 * Changing either group flag calls this to reapply the gaps and marker height.
	 */
	void updateLayout() {

		// Both branches set the same gaps. Only the indicator height depends on the forGroupItem flag.
		if (forGroup) {
			if (!forGroupItem) {
				dragWindow.setSize(dragWindow.getWidth(), 21);
			} else {
				dragWindow.setSize(dragWindow.getWidth(), 20);
			}

			flowLayout.setHgap(4);
			flowLayout.setVgap(2);
		} else {
			flowLayout.setHgap(4);
			flowLayout.setVgap(2);
		}

	}

	public boolean isHovered() {
		return hovered;
	}

	public void setHovered(boolean haveClick) {
		this.hovered = haveClick;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setPressed(boolean selectBeforeClick) {
		this.pressed = selectBeforeClick;
	}

	public boolean isPopupMenuEnabled() {
		return popupMenuEnabled;
	}

	public void setPopupMenuEnabled(boolean popupMenuEnable) {
		this.popupMenuEnabled = popupMenuEnable;
	}

	public boolean isCloseEnabled() {
		return closeEnabled;
	}

	public void setCloseEnabled(boolean closeEnable) {
		this.closeEnabled = closeEnable;
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public int getTabButtonHeight() {
		return tabButtonHeight;
	}

	public void setTabButtonHeight(int tabButtonHeight) {
		this.tabButtonHeight = tabButtonHeight;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setDragEnabled(boolean dragEnable) {
		this.dragEnabled = dragEnable;
	}

}
