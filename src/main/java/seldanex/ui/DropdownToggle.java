package seldanex.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Tells whether a drop-down was open when its button was pressed. The press itself closes the
 * popup before the button acts, so the popup's own visibility no longer says it.
 */
public class DropdownToggle {

	long hiddenAt;

	boolean showing;

	public DropdownToggle(Component invoker, final JPopupMenu popup) {
		popup.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				hiddenAt = System.currentTimeMillis();
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		invoker.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showing = popup.isVisible() || System.currentTimeMillis() - hiddenAt < 200;
			}
		});
	}

	public boolean isShowing() {
		return showing;
	}
}
