package seldanex.ui;

import java.awt.CardLayout;

import javax.swing.JPanel;

import seldanex.ui.connect.ConnectPage;

/** Shows one page of the connection dialog at a time. */
public class ConfigTabPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	CardLayout cards = new CardLayout();

	public ConfigTabPanel() {
		setLayout(cards);
	}

	/** Adds a page. */
	public void addPage(ConnectPage page) {
		add(page, "" + System.identityHashCode(page));
	}

	public void showPage(ConnectPage page) {
		cards.show(this, "" + System.identityHashCode(page));
	}
}
