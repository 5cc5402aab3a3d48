package seldanex.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

import seldanex.event.DragWindow;
import seldanex.ui.filetree.TabPopupMenu;

/** The session tree of the session manager, with its hover toolbar, in a scroll pane. */
public class ConfigFormPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	TabPopupMenu tree;

	public ConfigFormPanel(SessionListPanel listPanel) {
		super(new BorderLayout());
		setOpaque(false);
		tree = new TabPopupMenu(listPanel);
		JScrollPane scrollPane = new JScrollPane(new IconFont(listPanel, tree));
		scrollPane.setBorder(null);
		add(scrollPane);
	}

	/** A connection or folder changed: the folder shown for that path is read again. */
	public void handleEvent(DragWindow event) {
		DefaultMutableTreeNode node = tree.findNodeByPath(event.getPath());
		if (node != null && node.getUserObject() instanceof RemoteDirectory) {
			tree.refreshNode(node);
		}
	}
}
