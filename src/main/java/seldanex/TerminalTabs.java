package seldanex;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The monitor terminals: one page per connection, each wrapping the terminal panel of a
 * terminal's monitor widget.
 */
public class TerminalTabs {

	static JTabbedPane pages = new JTabbedPane();

	/** True when the panel is already wrapped in a page. */
	public static boolean contains(JComponent panel) {
		for (Component page : pages.getComponents()) {
			if (((JComponent) page).getComponentCount() > 0 && ((JComponent) page).getComponent(0) == panel) {
				return true;
			}
		}
		return false;
	}

	public static JComponent wrap(String name, JComponent panel) {
		JPanel page = new JPanel(new BorderLayout());
		page.setName(name);
		page.setBorder(BorderFactory.createEmptyBorder());
		page.add(panel, BorderLayout.CENTER);
		return page;
	}

	public static void add(Component page) {
		pages.addTab(page.getName(), page);
	}

	public static void removePanel(JComponent panel) {
		for (Component page : pages.getComponents()) {
			if (((JComponent) page).getComponentCount() > 0 && ((JComponent) page).getComponent(0) == panel) {
				pages.remove(page);
				return;
			}
		}
	}
}
