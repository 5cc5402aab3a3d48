/*
 * Builds a session tree view holding a saved connection and moves the pointer over that
 * connection's row so the hover toolbar sits on it, then presses and releases the toolbar's last
 * button. A separate thread answers the confirmation dialog with yes. Afterwards the connection's
 * file must be gone from disk and its node gone from the tree.
 */
package seldanex.ui.filetree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import seldanex.ui.SessionTreeView;

import seldanex.AppTheme;
import seldanex.ConnectConfig;
import seldanex.SessionStore;

class FileTreeToolbarTest {

	@Test
	void theLastButtonOfTheToolbarOverAConnectionDeletesIt() throws Exception {
		// The connection lives in its own folder named with System.nanoTime, so repeated runs do
		// not collide.
		ConnectConfig config = FileTreeTransferHandlerTest.save(new File(SessionStore.rootPath, "t" + System.nanoTime()));
		// One-element arrays carry objects out of the event-thread lambda, which can only capture
		// effectively final locals.
		FileTreeToolbar[] toolbar = new FileTreeToolbar[1];
		SessionTree[] shown = new SessionTree[1];
		SwingUtilities.invokeAndWait(() -> {
			AppTheme.initLookAndFeel();
			SessionTree tree = new SessionTree(null);
			shown[0] = tree;
			SessionTreeView panel = new SessionTreeView(null, tree);
			// The view is made tall and laid out so every row has bounds before the connection's
			// row is looked up.
			panel.setSize(300, 2000);
			panel.doLayout();
			// the pointer over the connection's row brings the toolbar onto that row
			Rectangle row = tree.getNodeBounds(tree.findNodeByPath(config.getPath()));
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, row.x + 5, row.y + 5, 0, false));
			toolbar[0] = panel.getToolbar();
			toolbar[0].doLayout();
		});
		// the confirmation is answered yes
		Thread answer = new Thread(() -> {
			// The confirmation blocks the event thread during the click, so it is found from this
			// thread. It makes up to 100 tries, 100 ms apart, for a showing JDialog whose first
			// content component is a JOptionPane, then sets YES_OPTION on the event thread, which
			// closes the pane's dialog.
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						SwingUtilities.invokeLater(() -> ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION));
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		answer.start();
		// a click on the toolbar's last button
		SwingUtilities.invokeAndWait(() -> {
			// A press and then a release with button 1 at (5, 5), inside the button, reach it as a
			// real click would.
			Component last = toolbar[0].getComponent(toolbar[0].getComponentCount() - 1);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				last.dispatchEvent(new MouseEvent(last, id, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		// join waits for the answering thread, which ends after answering or after about ten
		// seconds of looking.
		answer.join();
		assertFalse(new File(config.getPath()).exists());
		// and the tree no longer lists it
		SwingUtilities.invokeAndWait(() -> assertNull(shown[0].findNodeByPath(config.getPath())));
	}
}
