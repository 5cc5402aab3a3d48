/*
 * Lays every child over the same rectangle, the container's area inside its insets, so children
 * overlap completely. Preferred size is fixed at 100 by 100 and minimum at zero.
 */
package seldanex.ui.filetree2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks every child over the whole container (the empty view above the table).
 */
public class Layout implements LayoutManager {

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		for (Component c : parent.getComponents()) {
			// A 300 by 200 container with insets of 5 on each side gives every child bounds (5, 5,
			// 290, 190).
			c.setBounds(in.left, in.top, parent.getWidth() - in.left - in.right, parent.getHeight() - in.top - in.bottom);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return new Dimension(100, 100);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}
}
