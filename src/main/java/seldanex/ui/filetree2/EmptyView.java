package seldanex.ui.filetree2;

import javax.swing.JPanel;

/**
 * Covers the file table until a remote folder is shown.
 */
public class EmptyView extends JPanel {
	private static final long serialVersionUID = 1L;

	public EmptyView() {
		setOpaque(false);
	}
}
