package seldanex.ui.tabs;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The content area under a TabBar: shows the selected tab's component.
 */
public class TabPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public TabPanel() {
		super(new BorderLayout());
		setOpaque(false);
	}

	/**
	 * Shows this component in place of the one shown before.
	 */
	public void setSelected(JComponent component) {
		if (getComponentCount() == 1 && getComponent(0) == component) {
			return;
		}
		removeAll();
		add(component, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * Takes away the shown component, whose tab has closed.
	 */
	public void refresh() {
		removeAll();
		revalidate();
		repaint();
	}
}
