/*
 * Shows a bar of process-detail tabs for one host view, with the bar above its content panel.
 * createWhoisTab opens a tab for a ProcessDetail and asks the owning HostView to select it.
 * findTab looks up an existing tab by pid.
 */
package seldanex.ui.process;

import java.util.ArrayList;

import javax.swing.JPanel;
import seldanex.ui.tabs.TabEvent;
import seldanex.ui.tabs.TabListener;
import seldanex.ui.tabs.TabPanel;
import seldanex.ui.monitor.ProcessDetail;
import seldanex.ui.tabs.TabBar;
import seldanex.ui.tabs.TabContent;
import seldanex.ui.hostview.HostView;
import net.miginfocom.swing.MigLayout;

public class ProcessPanel extends JPanel implements TabListener {

	private static final long serialVersionUID = 6008927473341047492L;
	HostView tabWrap;
	TabBar tabBar;
	String leftPanel;
	TabBar activeTab;
	TabPanel SshTerminalPanel;

	public ProcessPanel(HostView hostDetectPanel) {
		this.tabWrap = hostDetectPanel;
		this.setOpaque(false);

		// Zero insets and zero gaps put the tab bar directly above its content panel.
		setLayout(new MigLayout("insets 0 0 0 0 ", "[]0[]", "[]0[]"));

		this.leftPanel = hostDetectPanel.getHostName();

		this.tabBar = hostDetectPanel.getTabBar();

		this.activeTab = new TabBar();

		// The "wrap" ends the row so the content panel lands beneath the bar, whose height is
		// capped at 500.
		this.add(activeTab, "width 0::,height ::500,growx,growy,wrap");

		this.SshTerminalPanel = this.activeTab.getTabPanel();

		this.add(SshTerminalPanel, "width :10000:10000,height :10000:10000,growx,growy,wrap");
		this.activeTab.addTabListener(this);

	}

	public void refresh() {
		this.activeTab.refresh();
	}

	/**
	 * Returns the first detail tab that holds this pid, or null when none matches; tabs of other
	 * kinds are skipped.
	 */
	public TabContent findTab(int pid) {
		ArrayList<TabContent> tabList = this.activeTab.getTabs();
		TabContent found = null;
		for (int i = 0; i < tabList.size(); i++) {
			TabContent current = tabList.get(i);
			if (!(current.getComponent() instanceof ProcessDetailPanel))
				continue;
			ProcessDetailPanel wp = (ProcessDetailPanel) current.getComponent();
			// The pid comes from each detail panel's getActiveTab, not from the tab title.
			if (wp.getActiveTab().getPid() == pid) {
				found = current;
				break;
			}
		}

		return found;
	}

	public ProcessDetailPanel createWhoisTab(ProcessDetail taskInfo) {
		ProcessDetailPanel whoisPanel = new ProcessDetailPanel(taskInfo);
		// For example, pid 412 on host "alpha" gives the title "412-alpha".
		TabContent tabWrap = this.activeTab.addTab(whoisPanel,
				String.valueOf(taskInfo.getPid()) + "-" + taskInfo.getHost().getHostName());
		// The field is the HostView and the argument is the local TabContent just added.
		this.tabWrap.select(tabWrap);

		return whoisPanel;
	}

	public TabBar getActiveTab() {
		return activeTab;
	}

	/**
	 * Later calls to refresh, findTab and createWhoisTab use the given bar; the constructor's
	 * components and listener stay as they were.
	 */
	public void setActiveTab(TabBar tabBar) {
		this.activeTab = tabBar;
	}

	/**
	 * All five callbacks are empty.
	 */
	@Override
	public void tabAdded(TabEvent event) {
	}

	@Override
	public void tabClosed(TabEvent event) {
	}

	@Override
	public void tabSelected(TabEvent event) {
	}

	@Override
	public void tabRemoved(TabEvent event) {
	}

	@Override
	public void tabMoved(TabEvent event) {
	}
}
