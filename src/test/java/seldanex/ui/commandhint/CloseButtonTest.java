package seldanex.ui.commandhint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import seldanex.App;
import seldanex.PathCommand;

class CloseButtonTest {

	static List<String> rows(CloseButton popup) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < popup.activeTab.getRowCount(); i++) {
			rows.add(((PathCommand) popup.activeTab.getValueAt(i, 0)).getCommand());
		}
		return rows;
	}

	@Test
	void typingFiltersTheVisitedPaths() throws Exception {
		for (String path : new String[] { "/var/log", "/srv/app", "/srv/my-app" }) {
			App.getInstance().getKeyPathConfig().getPathCommands().addCommand(new PathCommand("", path));
		}
		DragWindow field = new DragWindow();
		JFrame frame = new JFrame();
		CloseButton[] popup = new CloseButton[1];
		SwingUtilities.invokeAndWait(() -> {
			frame.add(field);
			frame.setSize(300, 60);
			frame.setVisible(true);
			popup[0] = new CloseButton(null, field);
			field.setText("log");
		});
		assertEquals(List.of("/var/log"), rows(popup[0]));
		SwingUtilities.invokeAndWait(() -> field.setText("my-app"));
		assertEquals(List.of("/srv/my-app"), rows(popup[0]));
		SwingUtilities.invokeAndWait(() -> field.setText(""));
		assertTrue(rows(popup[0]).containsAll(List.of("/var/log", "/srv/app", "/srv/my-app")));
		SwingUtilities.invokeAndWait(() -> {
			popup[0].dispose();
			frame.dispose();
		});
	}
}
