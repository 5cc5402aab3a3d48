/*
 * Swing tree model identical to DefaultTreeModel; its constructor only hands the root node to the
 * superclass.
 */
package seldanex.ui;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class FileTreeModel extends DefaultTreeModel {
	
	private static final long serialVersionUID = 9028077044367379458L;

	public FileTreeModel( TreeNode root ) {
	    super(root);
	}
	
}
