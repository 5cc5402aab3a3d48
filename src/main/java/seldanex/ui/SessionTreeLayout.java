package seldanex.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.tree.DefaultMutableTreeNode;

import seldanex.ui.filetree.FileTreeToolbar;
import seldanex.ui.filetree.SessionTree;

/**
 * Layout for SessionTreeView that records its SessionTree and FileTreeToolbar children during layout and
 * stretches the SessionTree over the whole container.
 */
public class SessionTreeLayout implements LayoutManager {
	SessionTree tree;
	FileTreeToolbar toolbar;

	SessionTreeLayout() {

	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Dimension dimension = new Dimension();
		if (tree != null) {
			dimension = tree.getPreferredSize();
		}
		// Any SessionTree size read above is discarded; the preferred size is always 300 by 300.
		dimension = new Dimension(300, 300);
		return dimension;
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(100, 100);
	}

	@Override
	public void layoutContainer(Container parent) {
		for (Component comp : parent.getComponents()) {
			// Exact class match, so subclasses of either type are not picked up.
			if (comp.getClass().equals(SessionTree.class)) {
				tree = (SessionTree) comp;
			} else if (comp.getClass().equals(FileTreeToolbar.class)) {
				toolbar = (FileTreeToolbar) comp;
			}
			if (tree != null) {
				tree.setBounds(0, 0, parent.getWidth(), parent.getHeight());
			}
		}
	}

	/**
	 * Does nothing until layoutContainer has run and found a FileTreeToolbar child.
	 */
	public void placeToolbar(Rectangle rec, DefaultMutableTreeNode node) {
		if (toolbar != null) {
			toolbar.setBounds(rec);
			toolbar.selectNode(node);
			toolbar.setVisible(true);
		}
	}

}
