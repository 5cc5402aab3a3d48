/*
 * Adds to a text component its own popup with two items, which call copy and selectAll on that
 * component, and shows it where the mouse was pressed.
 */
package seldanex.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Gives a read-only text field or area a right-click menu: copy and select all.
 */
public class TextComponentUtil {

	public static void decorate(final JTextComponent text) {
		final JPopupMenu menu = new JPopupMenu();
		JMenuItem copy = new JMenuItem("复制");
		copy.addActionListener(e -> text.copy());
		menu.add(copy);
		JMenuItem selectAll = new JMenuItem("全选");
		selectAll.addActionListener(e -> text.selectAll());
		menu.add(selectAll);
		text.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Some platforms report the popup trigger only on release, so checking BUTTON3 as
				// well makes a right press open the menu everywhere.
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
					menu.show(text, e.getX(), e.getY());
				}
			}
		});
	}
}
