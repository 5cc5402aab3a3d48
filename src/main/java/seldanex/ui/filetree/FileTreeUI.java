package seldanex.ui.filetree;

import javax.swing.tree.DefaultMutableTreeNode;

import com.alee.laf.tree.WebTreeUI;

/** The session tree's look: WebLaF's tree, whose drop line is never corrected to a side row. */
public class FileTreeUI extends WebTreeUI {

	public boolean isXiuzheng() {
		return false;
	}

	public DefaultMutableTreeNode getSideNode() {
		return null;
	}
}
