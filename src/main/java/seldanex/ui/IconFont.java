package seldanex.ui;

import java.awt.Dimension;

import javax.swing.JComponent;

import seldanex.ui.SessionListPanel;
import seldanex.ui.filetree.FileTreeToolbar;
import seldanex.ui.filetree.TabPopupMenu;

public class IconFont extends JComponent {

	private static final long serialVersionUID = -3616721918976026093L;
	TabPopupMenu tabWrap;
	FileTreeToolbar tabBar;
	TabContent leftPanel = new TabContent();

	public IconFont(SessionListPanel openPanel, TabPopupMenu tree2) {
		// Layout is set before the children are added so TabContent finds them on the next layout
		// pass.
		setLayout(leftPanel);
		tabWrap = tree2;
		tabBar = new FileTreeToolbar(openPanel,tabWrap);
		add(tabBar);
		// Added after tabBar, so tabWrap is later in child order.
		add(tabWrap);
		tabWrap.attachTo(this);
	}

	@Override
	public Dimension getPreferredSize() {
		if (tabWrap == null) {
			return super.getPreferredSize();
		}
		return tabWrap.getPreferredSize();
	}

	public TabContent getLeftPanel() {
		return leftPanel;
	}

	/**
	 * Only swaps the stored field; the layout already installed on this component stays in use.
	 */
	public void setLeftPanel(TabContent layout) {
		this.leftPanel = layout;
	}

	public FileTreeToolbar getTabBar() {
		return tabBar;
	}

	public void setTabBar(FileTreeToolbar floatPanel) {
		this.tabBar = floatPanel;
	}

}
