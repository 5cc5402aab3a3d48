package seldanex.ui;

import javax.swing.JPanel;

/**
 * The bottom area of the terminal split that holds the selected tab's detail panel.
 */
public class ShellContentPanel extends JPanel {

	private static final long serialVersionUID = 1L;
}
