package seldanex.ui;

import javax.swing.JSplitPane;

/**
 * The split between the terminal tabs (top) and the detail panel of the selected tab (bottom).
 */
public class TerminalSplitPane extends JSplitPane {

	private static final long serialVersionUID = 1L;

	public TerminalSplitPane(int orientation) {
		super(orientation);
	}
}
