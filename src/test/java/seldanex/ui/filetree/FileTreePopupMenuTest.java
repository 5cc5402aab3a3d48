/*
 * Starts the whole application with one saved connection, opens the session manager, and clicks
 * the host-detection item of a session tree's popup menu twice for that connection's node.
 * Afterwards the tab bar must hold exactly one host tab, titled with the host after a "#", and it
 * must be the selected tab.
 */
package seldanex.ui.filetree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.MainWindow;
import seldanex.SessionStore;
import seldanex.ui.SessionListPanel;
import seldanex.ui.SessionManagerDialog;
import seldanex.ui.host.HostPanel;
import seldanex.ui.tabs.TabBar;
import seldanex.ui.tabs.TabContent;

class FileTreePopupMenuTest {

	@Test
	void hostDetectionItemOpensOneTitledTabForTheHost() throws Exception {
		ConnectConfig config = new ConnectConfig();
		config.setName("hd");
		config.setHost("127.0.0.1");
		config.setDirPath(SessionStore.rootPath);
		// The connection is saved before App.main so the tree built later can find its node by
		// path.
		App.getInstance().getConfigManager().saveConnectConfig(config);
		App.main(new String[0]);
		// Waits up to 300 times 100 ms, thirty seconds, for the main window to exist and be
		// showing. The loop ends without failing, so a window still missing makes the event-thread
		// block fail instead.
		for (int i = 0; i < 300 && (App.getInstance().getMainWindow() == null || !App.getInstance().getMainWindow().isShowing()); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = App.getInstance().getMainWindow();
			SessionManagerDialog.open(window);
			SessionListPanel panel = App.getInstance().getSessionListPanel();
			SessionTree tree = new SessionTree(panel);
			DefaultMutableTreeNode node = tree.findNodeByPath(config.getPath());
			tree.setSelectedNode(node);
			// twice: the second time brings the same tab forward
			for (int i = 0; i < 2; i++) {
				// Each pass builds a fresh popup menu for the node and finds the item by its text.
				for (Component c : new FileTreePopupMenu(tree, node, panel.getFloatDialog()).getComponents()) {
					if (c instanceof JMenuItem && "主机检测".equals(((JMenuItem) c).getText())) {
						((JMenuItem) c).doClick();
					}
				}
			}
			TabBar tabs = window.getTabBar();
			TabContent tab = tabs.findTabByHost("127.0.0.1");
			assertEquals("#127.0.0.1", tab.getTitle());
			assertSame(tab, tabs.getSelectedTab());
			assertEquals(1, tabs.getTabs().stream().filter(t -> t.getComponent() instanceof HostPanel).count());
		});
	}
}
