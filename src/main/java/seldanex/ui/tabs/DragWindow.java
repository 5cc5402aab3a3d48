package seldanex.ui.tabs;

import javax.swing.JFrame;
import javax.swing.JWindow;

import seldanex.App;

/**
 * The thin bar that marks where a dragged tab will be dropped, in screen coordinates.
 */
public class DragWindow extends JWindow {

	private static final long serialVersionUID = 1L;

	public DragWindow(JFrame owner) {
		super(owner);
		setSize(2, 20);
		setFocusableWindowState(false);
		refresh();
	}

	public void refresh() {
		getContentPane().setBackground(App.getInstance().getThemeManager().getTheme().getHoverBackground());
	}
}
