package seldanex.ui;

import java.awt.Dimension;

import javax.swing.JComponent;

import seldanex.ui.SessionListPanel;
import seldanex.ui.filetree.FileTreeToolbar;
import seldanex.ui.filetree.SessionTree;

public class SessionTreeView extends JComponent {

	private static final long serialVersionUID = -3616721918976026093L;
	SessionTree tree;
	FileTreeToolbar toolbar;
	SessionTreeLayout treeLayout = new SessionTreeLayout();

	public SessionTreeView(SessionListPanel listPanel, SessionTree sessionTree) {
		// Layout is set before the children are added so SessionTreeLayout finds them on the next layout
		// pass.
		setLayout(treeLayout);
		tree = sessionTree;
		toolbar = new FileTreeToolbar(listPanel,tree);
		add(toolbar);
		// Added after toolbar, so tree is later in child order.
		add(tree);
		tree.attachTo(this);
	}

	@Override
	public Dimension getPreferredSize() {
		if (tree == null) {
			return super.getPreferredSize();
		}
		return tree.getPreferredSize();
	}

	public SessionTreeLayout getTreeLayout() {
		return treeLayout;
	}

	/**
	 * Only swaps the stored field; the layout already installed on this component stays in use.
	 */
	public void setTreeLayout(SessionTreeLayout layout) {
		this.treeLayout = layout;
	}

	public FileTreeToolbar getToolbar() {
		return toolbar;
	}

	public void setToolbar(FileTreeToolbar floatPanel) {
		this.toolbar = floatPanel;
	}

}
