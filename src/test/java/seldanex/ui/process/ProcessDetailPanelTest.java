/*
 * Builds a process detail panel on the event thread for a process node that has only its command
 * line set, collects the panel's text areas in component order, and checks that the command shows
 * while the working-directory area stays empty.
 */
package seldanex.ui.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import seldanex.AppTheme;
import seldanex.ui.monitor.MonitorSnapshot;
import seldanex.ui.monitor.ProcessDetail;
import seldanex.ui.monitor.ProcessRow;

/** A process's detail panel. */
class ProcessDetailPanelTest {

	/**
	 * Walks the container depth-first and appends every JTextArea in component order. It descends
	 * into other containers but not into the areas themselves, and the test reads the results by
	 * position, so this order matters.
	 */
	static void areas(Container c, List<JTextArea> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextArea) {
				found.add((JTextArea) child);
			} else if (child instanceof Container) {
				areas((Container) child, found);
			}
		}
	}

	@Test
	void workingDirectoryIsEmptyWithoutPwdOrOldpwd() throws Exception {
		ProcessDetail node = new ProcessDetail(new ProcessRow(42), new MonitorSnapshot());
		node.setCommand("sleep 300");
		List<JTextArea> found = new ArrayList<JTextArea>();
		SwingUtilities.invokeAndWait(() -> {
			AppTheme.initLookAndFeel();
			areas(new ProcessDetailPanel(node), found);
		});
		// command line, program file, working directory
		assertEquals("sleep 300", found.get(0).getText());
		assertEquals("", found.get(2).getText());
	}
}
