/*
 * Checks on the event thread that inserting a tab at index 1 keeps the tab list, each tab's index
 * and the bar's button components in one order. It also checks that closing the selected middle
 * tab selects its right neighbour, and that closeOtherTabs leaves a single selected tab whose
 * component is the tab panel's first child.
 */
package seldanex.ui.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import seldanex.AppTheme;

class TabBarTest {

	@Test
	void insertAtIndexKeepsTabsAndButtonsInOneOrderThenCloseOthers() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AppTheme.initLookAndFeel();
			TabBar bar = new TabBar();
			TabContent a = bar.addTab(new JPanel(), "a");
			TabContent b = bar.addTab(new JPanel(), "b");
			TabContent x = bar.addTab(new JPanel(), "x", 1, false);
			assertEquals(List.of(a, x, b), bar.getTabs());
			for (int i = 0; i < 3; i++) {
				assertEquals(i, bar.getTabs().get(i).getIndex());
				// Tab i's button must be the bar's child at the same position i, so the buttons
				// follow the tabs' order.
				assertSame(bar.getTabs().get(i).getButton(), bar.getComponent(i));
			}

			// closing the selected middle tab selects its right neighbour
			bar.closeTab(x);
			assertTrue(b.isSelected());
			assertSame(b, bar.getSelectedTab());

			bar.closeOtherTabs(a);
			assertEquals(List.of(a), bar.getTabs());
			assertEquals(1, bar.getComponentCount());
			assertTrue(a.isSelected());
			assertSame(a.getComponent(), bar.getTabPanel().getComponent(0));
		});
	}
}
