package seldanex.ui;

import javax.swing.JPanel;

/**
 * One row of a recent-paths drop-down: the path it opens.
 */
public class RecentItem extends JPanel {

	private static final long serialVersionUID = 1L;

	String path;

	public RecentItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
