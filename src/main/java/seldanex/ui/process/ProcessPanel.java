package seldanex.ui.process;

import java.util.ArrayList;

import javax.swing.JPanel;

import seldanex.ui.component.RightActionPanel;
import seldanex.ui.component.SshEvent;
import seldanex.ui.component.SshTerminalPanel;
import seldanex.ui.component.TabBar;
import seldanex.ui.component.TabWrap;
import seldanex.ui.pressedBackground.HostTabBar;
import seldanex.ui.pressedBackground.pressedBackground;
import net.miginfocom.swing.MigLayout;

/**
 * Panel with a tab bar on top and the terminal panel from that same tab bar below; it registers
 * itself as the tab bar's listener.
 */
public class ProcessPanel extends JPanel implements RightActionPanel {

	private static final long serialVersionUID = 6008927473341047492L;
	HostDetectPanel tabWrap;
	HostTabBar tabBar;
	String leftPanel;
	TabBar activeTab;
	SshTerminalPanel SshTerminalPanel;

	ProcessPanel(HostDetectPanel hostDetectPanel) {
		this.tabWrap = hostDetectPanel;
		this.setOpaque(false);

		setLayout(new MigLayout("insets 0 0 0 0 ", "[]0[]", "[]0[]"));

		this.leftPanel = hostDetectPanel.getHostName();

		this.tabBar = hostDetectPanel.getTabBar();

		this.activeTab = new TabBar();

		// Height is capped at 500 so the tab bar cannot push the terminal panel below it out of
		// view.
		this.add(activeTab, "width 0::,height ::500,growx,growy,wrap");

		// Taken from activeTab after it is built, so the terminal shown belongs to this tab bar.
		this.SshTerminalPanel = this.activeTab.getTerminalPanel();

		this.add(SshTerminalPanel, "width :10000:10000,height :10000:10000,growx,growy,wrap");
		this.activeTab.addListener(this);

	}

	public void refresh() {
		this.activeTab.reload();
	}

	/**
	 * Returns the first tab whose WhoisPanel holds this pid, or null when none matches; every
	 * tab's component must be a WhoisPanel or the cast throws.
	 */
	public TabWrap findTab(int pid) {
		ArrayList<TabWrap> tabList = this.activeTab.getTabs();
		TabWrap found = null;
		for (int i = 0; i < tabList.size(); i++) {
			TabWrap current = tabList.get(i);
			WhoisPanel wp = (WhoisPanel) current.getComponent();
			if (wp.getTaskInfo().getPid() == pid) {
				found = current;
				break;
			}
		}

		return found;
	}

	public WhoisPanel createWhoisTab(pressedBackground taskInfo) {
		WhoisPanel whoisPanel = new WhoisPanel(taskInfo);
		TabWrap tabWrap = this.activeTab.addTab(whoisPanel,
				String.valueOf(taskInfo.getPid()) + "-" + taskInfo.getHost().getHostName());
		this.tabWrap.select(tabWrap);

		return whoisPanel;
	}

	public TabBar getActiveTab() {
		return activeTab;
	}

	/**
	 * Replacing the tab bar does not move the terminal panel or listener registered by the
	 * constructor.
	 */
	public void setActiveTab(TabBar tabBar) {
		this.activeTab = tabBar;
	}

	@Override
	public void onSshEvent(SshEvent event) {
	}

	@Override
	public void onTabEvent(SshEvent event) {
	}

	@Override
	public void onCloseEvent(SshEvent event) {
	}

	@Override
	public void onResizeEvent(SshEvent event) {
	}

	@Override
	public void onSelectEvent(SshEvent event) {
	}
}
