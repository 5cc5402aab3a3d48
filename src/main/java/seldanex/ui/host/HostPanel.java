package seldanex.ui.host;

import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalSession;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import seldanex.App;
import seldanex.ui.hostscan.HopDetailPanel;
import seldanex.ui.hostscan.HostScanPanel;
import seldanex.ui.monitor.MonitorScanner;
import seldanex.ui.monitor.MonitorSnapshot;
import seldanex.ui.tabs.TabContent;

/**
 * The host-detect tab for one address: the traced route with each hop's ping statistics, and
 * below it (shown by the main window) the detail tabs of the host and of the hops clicked.
 */
public class HostPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	String hostName;

	MonitorScanner monitorScanner;

	JediTermWidget widget;

	TabContent tabWrap;

	HopDetailPanel detailPanel = new HopDetailPanel();

	HostScanPanel scanPanel;

	public HostPanel(String hostName) {
		super(new BorderLayout());
		this.hostName = hostName;
		scanPanel = new HostScanPanel(hostName, this);
		add(scanPanel);
	}

	public HostPanel(String hostName, MonitorScanner monitorScanner) {
		this(hostName);
		this.monitorScanner = monitorScanner;
	}

	/** Called when a terminal's session to host connects: the open detect tab of host takes its monitor. */
	public static void openConnection(String host, TerminalSession session) {
		SwingUtilities.invokeLater(() -> {
			TabContent tab = App.getInstance().getMainWindow().getTabBar().findTabByHost(host);
			if (tab != null) {
				((HostPanel) tab.getComponent()).setWidget(session.getWidget());
				((HostPanel) tab.getComponent()).setMonitorScanner(session.getWidget().getMonitorScanner());
			}
		});
	}

	public String getHostName() {
		return hostName;
	}

	public MonitorSnapshot getSnapshot() {
		return monitorScanner == null ? null : monitorScanner.getActiveTab();
	}

	public JComponent getShellDetailPanel() {
		return detailPanel;
	}

	public HopDetailPanel getDetailPanel() {
		return detailPanel;
	}

	/** The tab has closed: its pings stop. */
	public void clearDetailPanel() {
		detailPanel.clear();
		scanPanel.stop();
	}

	public void refreshTheme() {
		repaint();
	}

	public TabContent getTabWrap() {
		return tabWrap;
	}

	public void setTabWrap(TabContent tabWrap) {
		this.tabWrap = tabWrap;
	}

	public void setWidget(JediTermWidget widget) {
		this.widget = widget;
	}

	public void setMonitorScanner(MonitorScanner monitorScanner) {
		this.monitorScanner = monitorScanner;
	}
}
