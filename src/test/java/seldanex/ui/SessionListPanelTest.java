package seldanex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import seldanex.App;
import seldanex.AppTheme;
import seldanex.ConnectConfig;
import seldanex.SessionStore;

class SessionListPanelTest {

	@Test
	void sessionManagerShowsConnectionsInTheirFoldersAndMakesFolders() throws Exception {
		File folder = new File(SessionStore.rootPath, "f" + System.nanoTime());
		ConnectConfig config = new ConnectConfig();
		config.setName("db");
		config.setDirPath(folder.getPath());
		App.getInstance().getConfigManager().saveConnectConfig(config);
		SwingUtilities.invokeAndWait(() -> {
			AppTheme.initLookAndFeel();
			App.getInstance().initPanels();
			SessionManagerDialog.open(null);
			SessionListPanel panel = App.getInstance().getSessionListPanel();
			DefaultMutableTreeNode node = panel.getTreePanel().tree.findNodeByPath(config.getPath());
			assertEquals("db", node.getUserObject().toString());
			assertEquals(folder.getAbsolutePath(), ((RemoteDirectory) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getPath());

			// the toolbar's new-folder button makes a folder beside the selected connection
			panel.getTreePanel().tree.setSelectedNode(node);
			((AbstractButton) ((Container) panel.getComponent(0)).getComponent(1)).doClick();
			assertTrue(panel.getTreePanel().tree.findNodeByPath(new File(folder, "新建文件夹").getAbsolutePath()) != null);
		});
	}
}
