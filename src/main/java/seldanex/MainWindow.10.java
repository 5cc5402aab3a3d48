package seldanex;

import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import com.jediterm.terminal.ui.settings.DefaultTabbedSettingsProvider;
import java.util.ArrayList;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import seldanex.ui.TabWrap;

public class MainWindow extends JFrame implements TerminalActionProvider,
		Popup.Listener,
		ActionHandler.Callback,
		seldanex.ui.TabWrap.TabListener {

	Random random = new Random();

	JButton toolButton;

	String hostName;

	String lastPath;

	public static String homeUrl;

	String appName = "FinalShell";

	public seldanex.ui.HostDetect.HostDetectPanel createHostDetectPanel(
			String address) {
		seldanex.ui.HostDetect.HostDetectPanel hostDetectPanel = new seldanex.ui.HostDetect.HostDetectPanel(
						address);
		TabWrap.Tab tabWrap = TabManager
				.addHostDetectTab(
						hostDetectPanel, "unknow");
		// The panel must exist before its tab, so its tab link is set afterwards.
		hostDetectPanel.setTabWrap(tabWrap);
		return hostDetectPanel;
	}

	/**
	 * Same setup as createNewTab, but the tab goes at the given index instead of being appended.
	 */
	public JediTermWidget insertNewTab(int index) {
		JediTermWidget jediTermWidgetter = new JediTermWidget(new DefaultTabbedSettingsProvider());
		jediTermWidgetter.setMainWindow(this);
		jediTermWidgetter.setNextProvider(this);
		jediTermWidgetter.setBackground(ThemeColors.getTerminalBackground());
		seldanex.ui.ShellDetail.ShellDetailPanel shellDetailPanel = new seldanex.ui.ShellDetail.ShellDetailPanel(
				jediTermWidgetter);
		jediTermWidgetter.setShellDetailPanel(shellDetailPanel);
		TabWrap.Tab tabWrap = TabManager
				.insertTerminalTab(
						jediTermWidgetter, "unknow", index, true);
		// The tab exists only once TabManager returns it, so the two-way tab and widget link is
		// set afterwards.
		tabWrap.setTerminalWidget(jediTermWidgetter);
		jediTermWidgetter.setTabWrap(tabWrap);
		return jediTermWidgetter;
	}

	public JediTermWidget createNewTab() {
		DebugLog
				.print("createNewTab 111");
		JediTermWidget jediTermWidgetter = new JediTermWidget(new DefaultTabbedSettingsProvider());
		DebugLog
				.print("createNewTab 222");
		jediTermWidgetter.setMainWindow(this);
		jediTermWidgetter.setNextProvider(this);
		jediTermWidgetter.setBackground(ThemeColors.getTerminalBackground());
		DebugLog
				.print("createNewTab 333");
		seldanex.ui.ShellDetail.ShellDetailPanel shellDetailPanel = new seldanex.ui.ShellDetail.ShellDetailPanel(
				jediTermWidgetter);
		jediTermWidgetter.setShellDetailPanel(shellDetailPanel);
		DebugLog
				.print("createNewTab 444");
		TabWrap.Tab tabWrap = TabManager
				.addTerminalTab(
						jediTermWidgetter, "unknow", true);
		DebugLog
				.print("createNewTab 555");
		tabWrap.setTerminalWidget(jediTermWidgetter);
		jediTermWidgetter.setTabWrap(tabWrap);
		DebugLog
				.print("createNewTab 666");
		return jediTermWidgetter;
	}

	// Reconnects every terminal tab whose cached connection is enabled.
	public void backupUpdateUrl() {
		ArrayList<TabWrap.Tab> tabList = TabManager
				.getTabList();
		for (TabWrap.Tab tabWrap : tabList) {
			JComponent component = tabWrap.getContent();
			// Exact class match, not instanceof, so tabs holding a subclass of JediTermWidget are
			// skipped.
			if (component.getClass().equals(JediTermWidget.class)) {
				JediTermWidget wg = (JediTermWidget) component;
				if (wg.isConnectWidget_cache_Enable()) {
					reconnectTab(wg);
				}
			}
		}
	}

	/**
	 * False for an empty tab list; stops at the first tab whose cached connection is enabled.
	 */
	public boolean hasConnectedTab() {
		boolean b = false;
		ArrayList<TabWrap.Tab> tabList = TabManager
				.getTabList();
		for (TabWrap.Tab tabWrap : tabList) {
			JComponent component = tabWrap.getContent();
			// Same exact-class test as backupUpdateUrl, so subclass widgets never count as
			// connected.
			if (!component.getClass().equals(JediTermWidget.class)) {
				continue;
			}
			JediTermWidget wg = (JediTermWidget) component;
			if (wg.isConnectWidget_cache_Enable()) {
				b = true;
				break;
			}
		}
		return b;
	}

	public void reconnectTab(JediTermWidget widgetm) {
		// Does nothing unless the cached connection is enabled, so callers need not check first.
		if (widgetm.isConnectWidget_cache_Enable()) {
			reconnect(widgetm,
					widgetm.getConnectConfig_cache()
							.getConfigId(),
					false);
		}
	}
}
