package seldanex.ui.filetree2;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import net.miginfocom.swing.MigLayout;
import seldanex.ui.chooser.DirChooserDialog;
import seldanex.ui.filetree2.components.FileFilterPanel;
import seldanex.ui.filetree2.components.FileNameFilter;
import seldanex.ui.filetree2.table.FileTable;
import seldanex.ui.filetree2.table.FileTableModel;
import seldanex.ui.filetree2.tree.FileTree;

/**
 * The local folder tree beside the table of the open folder, as the two file choosers show it;
 * the filter field above the table when showFilter is set.
 */
public class FileTreePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	final FileTableModel model = new FileTableModel(true);
	final FileTree tree = new FileTree(true, model);
	final FileTable table = new FileTable(null, tree, true);
	final FileFilterPanel filterPanel;
	boolean showDrives;

	public FileTreePanel(int mode, FileNameFilter filter, boolean showFilter) {
		table.setModel(model);
		tree.setTable(table);
		filterPanel = new FileFilterPanel(table);
		filterPanel.setFilter(filter);
		setMode(mode);
		setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));
		JPanel right = new JPanel(new MigLayout("insets 0", "[grow]", "[]0[grow]"));
		if (showFilter) {
			right.add(filterPanel, "growx,wrap");
		}
		right.add(new JScrollPane(table), "grow");
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), right);
		split.setDividerLocation(200);
		split.setPreferredSize(new Dimension(600, 360));
		add(split, "grow");
	}

	/** Folder mode lists only folders in the table. */
	public void setMode(int mode) {
		filterPanel.setFoldersOnly(mode == DirChooserDialog.MODE_DIRECTORY);
	}

	/** Windows drives as tree roots: the local tree lists every root File.listRoots() gives. */
	public void setShowDrives(boolean showDrives) {
		this.showDrives = showDrives;
	}

	public void selectPath(String path, boolean scrollTo, boolean expand) {
		tree.selectPath(path, scrollTo, expand);
	}

	public FileTree getTree() {
		return tree;
	}

	public FileTable getFileTable() {
		return table;
	}

	public FileFilterPanel getFilterPanel() {
		return filterPanel;
	}
}
