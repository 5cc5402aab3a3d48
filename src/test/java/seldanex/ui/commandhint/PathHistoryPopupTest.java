package seldanex.ui.commandhint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import seldanex.App;
import seldanex.AppTheme;
import seldanex.PathCommand;
import seldanex.ui.filetree2.RemoteFilePanel;

class PathHistoryPopupTest {

	static List<String> rows(PathHistoryPopup popup) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < popup.activeTab.getRowCount(); i++) {
			rows.add(((PathCommand) popup.activeTab.getValueAt(i, 0)).getCommand());
		}
		return rows;
	}

	@Test
	void typingFiltersTheVisitedPaths() throws Exception {
		for (String path : new String[] { "/var/log", "/srv/app", "/srv/my-app" }) {
			App.getInstance().getAppConfig().getPathCommands().addCommand(new PathCommand("", path));
		}
		PathHistoryField field = new PathHistoryField();
		JFrame frame = new JFrame();
		PathHistoryPopup[] popup = new PathHistoryPopup[1];
		SwingUtilities.invokeAndWait(() -> {
			frame.add(field);
			frame.setSize(300, 60);
			frame.setVisible(true);
			popup[0] = new PathHistoryPopup(null, field);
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

	static void press(PathHistoryField field, int key) {
		KeyEvent e = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : field.getKeyListeners()) {
			l.keyPressed(e);
		}
	}

	@Test
	void enterWithTheListHiddenOpensNoRowSelectedBefore() throws Exception {
		PathCommand visited = new PathCommand("", "/srv/visited");
		visited.setType("dir");
		App.getInstance().getAppConfig().getPathCommands().addCommand(visited);
		List<String> opened = Collections.synchronizedList(new ArrayList<String>());
		PathHistoryField field = new PathHistoryField();
		JFrame frame = new JFrame();
		PathHistoryPopup[] popup = new PathHistoryPopup[1];
		SwingUtilities.invokeAndWait(() -> {
			AppTheme.initLookAndFeel();
			frame.add(field);
			frame.setSize(300, 60);
			frame.setVisible(true);
			popup[0] = new PathHistoryPopup(new RemoteFilePanel() {
				@Override
				public void initPath(String path, boolean scrollTo, boolean expand) {
					opened.add(path);
				}
			}, field);
			// Up selects the newest visited path in the list, Escape hides the list
			press(field, KeyEvent.VK_UP);
			press(field, KeyEvent.VK_ESCAPE);
			press(field, KeyEvent.VK_ENTER);
		});
		Thread.sleep(1000);
		assertEquals(List.of(), opened);
		SwingUtilities.invokeAndWait(() -> {
			popup[0].dispose();
			frame.dispose();
		});
	}
}
