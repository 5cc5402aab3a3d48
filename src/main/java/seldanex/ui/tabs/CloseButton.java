package seldanex.ui.tabs;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import seldanex.ui.components.IconLabel;

/**
 * The close mark on a tab; red while the pointer is over it.
 */
public class CloseButton extends IconLabel {

	private static final long serialVersionUID = 1L;

	public CloseButton() {
		super("\uf00d");
		setFontSize(10);
		final Color normal = new Color(130, 130, 130);
		setForeground(normal);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				setForeground(new Color(220, 50, 50));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setForeground(normal);
			}
		});
	}
}
