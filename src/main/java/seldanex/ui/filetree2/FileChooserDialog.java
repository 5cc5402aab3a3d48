/*
 * Modal dialog for picking entries from a local file tree and table, with a clickable list of
 * recently opened folders on the left. The constructor builds the layout, wires the recent-folder
 * labels, the OK and Cancel buttons and the table's double-click, then opens the last path stored
 * in the app config. Because the dialog is modal, setVisible(true) blocks until the dialog is
 * hidden. The caller then reads getVisibleTab, getSelectedItems and getCurrentPath. Confirming a
 * selection also records the current folder as the last path and in the recent list, then saves
 * the app.
 */
package seldanex.ui.filetree2;

import com.alee.laf.label.WebLabel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import net.miginfocom.swing.MigLayout;

import seldanex.App;
import seldanex.AppConfig;
import seldanex.AppTheme;
import seldanex.Platform;
import seldanex.RecentList;
import seldanex.FileUtil;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.table.FileTable;
import seldanex.ui.filetree2.table.FileTableModel;
import seldanex.ui.filetree2.tree.FileTree;

/**
 * 文件选择窗口
 *
 */
public class FileChooserDialog extends JDialog {
	private static final long serialVersionUID = -274838499429634506L;

	FileTreePanel fileTree;
	JPanel tabBar;
	/**
	 * recentWidth (200) and recentHeight (300) also serve as the two result codes stored in
	 * visibleTab: 200 after a confirmed selection, 300 after Cancel.
	 */
	public static int recentWidth = 200;
	public static int recentHeight = 300;

	/**
	 * Result code read through getVisibleTab; it starts at 300, so a dialog closed without OK or
	 * Cancel reports the same value as Cancel.
	 */
	int visibleTab = FileChooserDialog.recentHeight;
	public static int dialogWidth = 1000;
	public static int dialogHeight = 1100;
	/**
	 * Copied from dialogHeight when the instance is created, so changing the static later does not
	 * affect an existing dialog; it is passed to FileTreePanel and compared with dialogWidth
	 * below.
	 */
	int tabHeight = FileChooserDialog.dialogHeight;
	String lastPath;

	/**
	 * Holds the table's model objects for the chosen rows, filled by confirmSelection.
	 */
	ArrayList<Object> selectedItems = new ArrayList<Object>();
	String currentPath;

	FileTable fileTable;
	FileTree localTree;

	public static void main(String[] args) {
		// Each modal setVisible(true) blocks until the dialog is hidden, after which a fresh
		// dialog is built and shown again.
		while(true){
			FileChooserDialog dialog=new FileChooserDialog(null, "选择上传");
			dialog.openPath("D:\\downloads", true, true);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		}

	}

	public FileChooserDialog(JFrame window, String title) {
		super(window, title);
		AppConfig config = App.getInstance().getAppConfig();
		// 模式对话框
		setModal(true);
		// ui
		setSize(830, 450);
		JPanel contentPanel = (JPanel) getContentPane();
		contentPanel.setLayout(new MigLayout("insets 0 0 0 0", "[]0[]",
				"[]0[]"));
		// 上
		JPanel p1 = new JPanel();
		p1.setLayout(new MigLayout("insets 0 5 0 0"));
		contentPanel.add(p1, "wrap");
		// 左
		JPanel pleft = new JPanel();
		pleft.setLayout(new MigLayout("align center,insets 0 0 0 0"));
		p1.add(pleft, "growx,growy,width 200::,height ::");
		{
			// 最近打开文件夹
			WebLabel openLabel = new WebLabel("最近打开文件夹");
			openLabel.setMargin(6, 5, 0, 5);
			openLabel.setForeground(new Color(120, 120, 120));
			pleft.add(openLabel, "wrap");
		}
		// Horizontal scrolling is off and the text areas wrap lines, so long paths wrap instead of
		// widening the panel.
		JScrollPane recentPanelWrap = new JScrollPane(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		recentPanelWrap.getVerticalScrollBar().setUnitIncrement(20);// 设置滚动速度
		recentPanelWrap.setAutoscrolls(false);
		pleft.add(recentPanelWrap, "growx,growy,width 200::,height ::");

		{
			// 最近打开文件夹列表
			tabBar = new JPanel();
			MigLayout layout = new MigLayout(
					"insets 0 5 0 0",
					"",
					"[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0");
			tabBar.setLayout(layout);

			RecentList url = config.getRecentDirs();
			// One non-editable, transparent text area per recent folder; a left press opens that
			// folder scrolled into view without expanding it, and hovering switches the grey text
			// to blue.
			for (final String path : url.getPaths()) {
				final JTextArea label2 = new JTextArea(path);

				label2.setFont(AppTheme.uiFont);
				label2.setLineWrap(true);
				label2.setEditable(false);
				label2.setOpaque(false);
				int n = 90;
				final Color color1 = new Color(n, n, n);
				label2.setForeground(color1);
				label2.setCursor(new Cursor(Cursor.HAND_CURSOR));
				tabBar.add(label2, "growx,width 175::,wrap");
				label2.addMouseListener(new MouseListener() {

					@Override
					public void mouseReleased(MouseEvent e) {

					}

					@Override
					public void mousePressed(MouseEvent e) {
						int k = e.getButton();
						if (k == MouseEvent.BUTTON1) {
							openPath(path, true, false);
						}
					}

					@Override
					public void mouseExited(MouseEvent e) {
						label2.setForeground(color1);

					}

					@Override
					public void mouseEntered(MouseEvent e) {
						label2.setForeground(new Color(30, 80, 200));
					}

					@Override
					public void mouseClicked(MouseEvent arg0) {

					}
				});
			}
		}

		// 右 文件管理面板的处理
		{
			fileTree = new FileTreePanel(tabHeight, null, false);
			{
				fileTree.setMode(tabHeight);

				localTree = fileTree.getTree();
				localTree.setPanelVisible(false);
				{
					fileTable = fileTree.getFileTable();
					fileTable.setDragEnabled(false);
				}
				p1.add(fileTree);
				fileTable.setMenuEnabled(false);
			}

		}

		// Multiple-interval selection is set only when tabHeight equals dialogWidth; with the
		// defaults (1100 vs 1000) the table keeps its own selection mode.
		if (tabHeight == dialogWidth) {
			fileTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}

		JPanel p2 = new JPanel();
		contentPanel.add(p2, "growx");
		p2.setLayout(new MigLayout("alignx right,insets 5 0 5 20",
				"[]10[]", ""));
		{
			JButton button_ok = new JButton("确定");
			p2.add(button_ok);
			button_ok.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					confirmSelection();
				}
			});
		}
		{
			JButton button_cancel = new JButton("取消");
			p2.add(button_cancel);
			button_cancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Cancel records 300 and hides the dialog; selectedItems and currentPath keep
					// whatever they already held.
					visibleTab = recentHeight;
					setVisible(false);
				}
			});
		}

		FileTable table = fileTree.getFileTable();
		table.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
				int n = e.getClickCount();// 确定是双击
				int k = e.getButton();// 确定是左键
				// Only a left-button double click confirms; confirmSelection then hides the dialog
				// only if it has at least one item.
				if (n != 2 || k != MouseEvent.BUTTON1) {
					return;
				}
				confirmSelection();
			}

			@Override
			public void mousePressed(MouseEvent arg0) {

			}

			@Override
			public void mouseExited(MouseEvent arg0) {

			}

			@Override
			public void mouseEntered(MouseEvent arg0) {

			}

			@Override
			public void mouseClicked(MouseEvent arg0) {

			}
		});
		// ui end
		String up = config.getLastPath();
		// A last path that is not a file is opened and scrolled to; for a file, the file-system
		// home directory is opened and expanded only when Platform.hasHomeDirectory() returns
		// false, otherwise nothing is opened here.
		if (!FileUtil.isFile(up)) {
			openPath(up, true, false);
		} else {// 如果是文件
			if (!Platform.hasHomeDirectory()) {// 如果没有本地目录
				FileSystemView fsv = FileSystemView.getFileSystemView();
				openPath(fsv.getHomeDirectory().getAbsolutePath(), true, true);
			}
		}
		recentPanelWrap.setViewportView(tabBar);
		// Waits 200 ms off the event thread, then resets the recent list's viewport to its
		// top-left corner on the event thread, giving the dialog time to lay out the freshly added
		// list first.
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						recentPanelWrap
								.getViewport()
								.setViewPosition(
										new Point(0,
												0));
					}
				});

			}
		});

	}

	/**
	 * Takes the tree root's path as currentPath and appends the model item of each selected row,
	 * converting view indexes to model indexes so sorted or filtered rows map to the right item.
	 * If selectedItems is then non-empty, it records 200 in visibleTab, hides the dialog, stores
	 * currentPath as the last path and in the recent list, and saves the app; otherwise the dialog
	 * stays open and nothing is saved.
	 */
	void confirmSelection() {
		boolean selected = false;
		FileTree localTree = fileTree.getTree();
		localTree.setDragEnabled(false);
		// 检查选中的条目
		RemoteDirectory dir = localTree.getRoot();
		currentPath = dir.getPath();
		int[] rows = fileTable.getSelectedRows();
		FileTableModel model = (FileTableModel) fileTable.getModel();
		for (int r :rows) {
			int rr = fileTable.convertRowIndexToModel(r);
			Object o = model.getItem(rr);
			selectedItems.add(o);
			if (o.getClass().equals(RemoteDirectory.class)) {
				RemoteDirectory oo = (RemoteDirectory) o;
			} else if (o.getClass().equals(RemoteFile.class)) {
				RemoteFile oo = (RemoteFile) o;
			}
		}
		if (selectedItems.size() > 0) {
			selected = true;
			visibleTab = recentWidth;
			setVisible(false);
			AppConfig config = App.getInstance().getAppConfig();
			config.setLastPath(currentPath);
			config.getRecentDirs().addPath(currentPath);
			App.getInstance().save();
		}
	}

	/**
	 * Passes the path and both flags straight to FileTreePanel.selectPath; used for the initial
	 * path, recent-folder clicks and main.
	 */
	public void openPath(String path, boolean scrollTo, boolean expand) {
		fileTree.selectPath(path, scrollTo, expand);
	}

	public int getVisibleTab() {
		return visibleTab;
	}

	/**
	 * Returns the field itself, not a copy, so callers see any later additions.
	 */
	public ArrayList<Object> getSelectedItems() {
		return selectedItems;
	}

	/**
	 * Set by confirmSelection to the tree root's path; null until the first confirm.
	 */
	public String getCurrentPath() {
		return currentPath;
	}
}
