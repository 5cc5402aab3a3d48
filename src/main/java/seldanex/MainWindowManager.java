package seldanex;

import com.jcraft.jsch.Session;
import com.jediterm.terminal.ui.JediTermWidget;

import java.util.ArrayList;

import javax.swing.JComponent;

import seldanex.ui.tabs.TabContent;

/**
 * Holds the main window for the parts that reach it through App, and logs messages for the
 * theme setup.
 */
public class MainWindowManager {

	MainWindow mainWindow;

	public MainWindowManager() {
	}

	public MainWindowManager(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public void initPanels() {
	}

	public void logMessage(String msg) {
		AppLog.logMessage(msg);
	}

	public MainWindow getMainWindow() {
		return mainWindow;
	}

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	/**
	 * Disconnects the SSH session of every terminal tab.
	 */
	public void shutdown() {
		if (mainWindow == null) {
			return;
		}
		ArrayList<TabContent> tabs = mainWindow.getTabBar().getTabs();
		for (TabContent tab : tabs) {
			JComponent component = tab.getComponent();
			if (component instanceof JediTermWidget) {
				if (((JediTermWidget) component).getTtyConnector() == null) continue;
				Session session = ((JediTermWidget) component).getTtyConnector().getSession();
				if (session != null) {
					session.disconnect();
				}
			}
		}
	}
}
