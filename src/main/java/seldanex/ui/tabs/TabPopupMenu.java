/*
 * Builds the right-click menu for one tab. Only when the tab's component is exactly a
 * JediTermWidget does it add clone, connect, connect-all and disconnect entries. The connect-all
 * entry goes through MainWindow, and the other entries in that group act on the widget itself.
 * Close, close-others and close-all entries, handled by TabBar, are added for every tab. Each
 * enabled state is read once, while the menu is built.
 */
package seldanex.ui.tabs;

import com.jediterm.terminal.ui.JediTermWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.MainWindow;

public class TabPopupMenu extends JPopupMenu
{
	private static final long serialVersionUID = -493590179378678181L;

	/**
	 * Stays null for non-terminal tabs, and that null decides whether the connection entries are
	 * added.
	 */
	JediTermWidget terminalWidget;

	public TabPopupMenu(TabBar tabBar, TabContent tab,final TabButton tabButton)
	{
		JComponent component = tab.getComponent();
		// Comparing classes with equals means a subclass of JediTermWidget does not count as a
		// terminal here.
		if (component.getClass().equals(JediTermWidget.class)) {
			this.terminalWidget = (JediTermWidget) component;
		}
		// Connection entries are only offered for terminal tabs
		if (this.terminalWidget != null) {
			final MainWindow mainWindow = App.getInstance().getMainWindow();
			
			JMenuItem menu_clone = new JMenuItem("复制标签");
			menu_clone.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Stamps the popup click time on the tab button before the new tab is created.
					tabButton.setLastClickPopupMenuTime(System.currentTimeMillis());
					ConnectConfig cfg = terminalWidget.getConnectConfig_cache();
					String path = cfg.getPath();
					MainWindow mainWindow = App.getInstance().getMainWindow();
					// The copy lands directly after this tab, e.g. cloning the tab at index 2
					// inserts at 3. It gets the same config object this tab caches and is opened
					// at that config's path.
					JediTermWidget widgetNew = mainWindow.createTab(tab.getIndex() + 1);
					widgetNew.setConnectConfig_cache(cfg);
					mainWindow.openTab(widgetNew, path, false);
					
				}
			});
			add(menu_clone);
			addSeparator();
			
			JMenuItem menu_connect = new JMenuItem("连接");
			menu_connect.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					mainWindow.connectTab(terminalWidget);
				}
			});
			// Enabled flags reflect state at construction time; they are not recomputed while the
			// menu stays open.
			if (!terminalWidget.isConnectWidget_cache_Enable()) {
				menu_connect.setEnabled(false);
			}
			add(menu_connect);

			JMenuItem menu_connectAll = new JMenuItem("连接所有");
			menu_connectAll.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					mainWindow.connectAll();
				}
			});
			if (!mainWindow.hasConnectableTabs()) {
				menu_connectAll.setEnabled(false);
			}
			add(menu_connectAll);
			addSeparator();

			
			
			JMenuItem menu_disconnect = new JMenuItem("断开");
			menu_disconnect.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					terminalWidget.disconnect();
				}
			});
			if (!terminalWidget.isDisconnectEnable()) {
				menu_disconnect.setEnabled(false);
			}
			add(menu_disconnect);
			addSeparator();

		}
		// The close entries below are added whether or not the tab holds a terminal.
		JMenuItem menu_close = new JMenuItem("关闭");
		menu_close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tabBar.closeTab(tab);
			}
		});
		add(menu_close);
		addSeparator();
		JMenuItem closeOther = new JMenuItem("关闭其他");
		closeOther.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tabBar.closeOtherTabs(tab);
			}
		});
		add(closeOther);
		JMenuItem closeAll = new JMenuItem("关闭所有");
		closeAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tabBar.closeAllTabs();
			}
		});
		add(closeAll);

	}

}
