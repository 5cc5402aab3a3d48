package seldanex.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

import seldanex.event.ConnectionChangeEvent;

import seldanex.ui.filetree.SessionTree;

/** The session tree of the session manager, with its hover toolbar, in a scroll pane. */
public class SessionTreePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	SessionTree tree;

	public SessionTreePanel(SessionListPanel listPanel) {
		super(new BorderLayout());
		setOpaque(false);
		tree = new SessionTree(listPanel);
		JScrollPane scrollPane = new JScrollPane(new SessionTreeView(listPanel, tree));
		scrollPane.setBorder(null);
		add(scrollPane);
	}

	/** A connection or folder changed: the folder shown for that path is read again. */
	public void handleEvent(ConnectionChangeEvent event) {
		DefaultMutableTreeNode node = tree.findNodeByPath(event.getPath());
		if (node != null && node.getUserObject() instanceof RemoteDirectory) {
			tree.refreshNode(node);
		}
	}
}
