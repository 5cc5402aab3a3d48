package seldanex.ui;

import java.awt.CardLayout;

import javax.swing.JPanel;

import seldanex.ui.connect.DragWindow;

/** Shows one page of the connection dialog at a time. */
public class ConfigTabPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	CardLayout cards = new CardLayout();

	public ConfigTabPanel() {
		setLayout(cards);
	}

	/** Adds a page. */
	public void addPage(DragWindow page) {
		add(page, "" + System.identityHashCode(page));
	}

	public void showPage(DragWindow page) {
		cards.show(this, "" + System.identityHashCode(page));
	}
}
