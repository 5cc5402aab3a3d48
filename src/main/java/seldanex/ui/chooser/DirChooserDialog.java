package seldanex.ui.chooser;

import com.alee.laf.button.WebButton;

import net.miginfocom.swing.MigLayout;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import seldanex.FileUtil;
import seldanex.Platform;

import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.components.DefaultFileFilter;
import seldanex.ui.filetree2.components.FileFilterPanel;
import seldanex.ui.filetree2.components.FileNameFilter;
import seldanex.ui.filetree2.FileTreePanel;
import seldanex.ui.filetree2.table.FileTable;
import seldanex.ui.filetree2.tree.FileTree;

public class DirChooserDialog extends javax.swing.JDialog {
	private static final long serialVersionUID = -1563521758661638835L;
	FileTreePanel tree;
	public static int RESULT_OK = 200;
	public static int RESULT_CANCEL = 300;
	/**
	 * Starts as cancel, so closing the window any way other than an accepting action leaves
	 * getResult() at RESULT_CANCEL.
	 */
	int result = RESULT_CANCEL;

	public static int MODE_DIRECTORY = 1000; // 选择目录
	public static int MODE_FILE = 1020; // 选择文件
	public static int MODE_FILE_OR_DIRECTORY = 1030; // 选择文件或者目录
	public static int MODE_SAVE = 1100;// 保存文件模式

	int mode = MODE_DIRECTORY;
	String selectedPath;
	FileTable fileTable;
	FileFilterPanel filterPanel;

	public static void main(String[] args) {
		DirChooserDialog dialog = new DirChooserDialog(
				DirChooserDialog.MODE_FILE,
				null,
				"",
				new DefaultFileFilter(),
				false);
		dialog.setTitle("选择编辑器");
		dialog.selectPath("C:\\", true, true);
		dialog.setSize(700, 500);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

	public DirChooserDialog(int type, JFrame window, String title,
			boolean showMsg) {
		this(type, window, title, null, showMsg);
	}

	public DirChooserDialog(int type, JFrame window, String title,
			FileNameFilter fileFilter, boolean showMsg) {
		super(window, title);
		// Modal, so setVisible(true) blocks the caller until a handler hides the dialog; read
		// getResult() and getSelectedPath() after it returns.
		this.setModal(true);
		mode = type;
		JPanel contentPanel = (JPanel) this.getContentPane();
		// A zero row gap keeps the tree panel directly above the button bar.
		contentPanel.setLayout(new MigLayout("insets 0 0 0 0", "", "[]0[]"));
		tree = new FileTreePanel(type, fileFilter, true);
		if (Platform.isWindows()) {
			tree.setShowDrives(true);
		}

		tree.setMode(type);
		fileTable = tree.getFileTable();
		filterPanel = tree.getFilterPanel();

		// All three choosing modes force single selection; MODE_SAVE keeps the table's default
		// selection mode.
		if (type == MODE_DIRECTORY) {
			fileTable = tree.getFileTable();
			fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		} else if (type == MODE_FILE) {
			fileTable = tree.getFileTable();
			fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		} else if (type == MODE_FILE_OR_DIRECTORY) {
			fileTable = tree.getFileTable();
			fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		// fileFilter is null when the four-argument constructor is used.
		filterPanel.setFilter(fileFilter);

		JPanel p1 = new JPanel();
		p1.setLayout(new MigLayout("insets 0 0 0 0"));

		contentPanel.add(p1, "wrap");
		p1.add(tree);

		JPanel p2 = new JPanel();
		contentPanel.add(p2, "growx");
		p2.setLayout(new MigLayout("alignx right,insets 5 0 5 20", "[]10[]", ""));
		if (showMsg) {
			WebButton button_editor = new WebButton("推荐文本编辑器 Notepad++ 点击下载 ");
			button_editor.setMargin(0, 0, 0, 30);
			button_editor.setUndecorated(true);
			button_editor.setForeground(new Color(0x436EEE));
			button_editor.setSelectedForeground(new Color(0x436EEE));
			button_editor.setCursor(new Cursor(Cursor.HAND_CURSOR));
			// The listener is attached even when the button is not added, so the button has no
			// effect unless shouldShowEditorTip() is true.
			if (Platform.shouldShowEditorTip()) {
				p2.add(button_editor);
			}
			button_editor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					FileUtil.openUrl("http://www.app.example/t/994.html");
				}
			});
		}
		JButton button_ok = new JButton("确定");
		p2.add(button_ok);
		button_ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean selected = false;

				final FileTree tree = DirChooserDialog.this.tree
						.getTree();
				if (type == MODE_DIRECTORY) {
					final FileTable table = DirChooserDialog.this.tree
							.getFileTable();
					int row = table.getSelectedRow();
					// getSelectedRow() returns -1 when nothing is selected.
					if (row > -1) {
						// Assumes every table row in directory mode is a RemoteDirectory.
						RemoteDirectory dir = (RemoteDirectory) table
								.getRowObject(row);
						String path = dir.getPath();
						File file = new File(path);
						if (file.exists()) {
							selectedPath = path;
							selected = true;
						}
					} else {
						// With no table row selected, the tree's selected node is used, and it
						// must exist as a directory.
						RemoteDirectory dir = (RemoteDirectory) tree.getSelectedNode().getUserObject();
						String path = dir.getPath();
						File file = new File(path);
						if (file.exists() && file.isDirectory() && !file.isFile()) {
							selectedPath = path;
							selected = true;
						}
					}
				} else if (type == MODE_FILE) {
					final FileTable table = DirChooserDialog.this.tree.getFileTable();
					int row = table.getSelectedRow();
					if (row > -1) {
						DirChooserDialog.this.tree.getFilterPanel();
						final Object object = table.getRowObject(row);
						// Exact class comparison, so a subclass of RemoteDirectory or RemoteFile
						// matches neither branch and OK does nothing.
						if (object.getClass().equals(RemoteDirectory.class)) {
							RemoteDirectory dir = (RemoteDirectory) table
									.getRowObject(row);
							String path = dir.getPath();
							File file = new File(path);
							if (file.exists()) {
								// In file mode, OK on a directory row opens that directory in the
								// tree instead of accepting it, so the dialog stays open.
								tree.selectPath(path, true, true);
							}
						} else if (object.getClass().equals(RemoteFile.class)) {
							RemoteFile vfile = (RemoteFile) table
									.getRowObject(row);
							String path = vfile.getPath();
							File file = new File(path);
							if (file.exists()) {
								selectedPath = path;
								selected = true;
							}
						}
					}
				} else if (type == MODE_FILE_OR_DIRECTORY) {
					final FileTable table = DirChooserDialog.this.tree
							.getFileTable();
					int row = table.getSelectedRow();
					if (row > -1) {
						DirChooserDialog.this.tree.getFilterPanel();
						final Object object = table.getRowObject(row);
						if (object.getClass().equals(RemoteDirectory.class)) {
							RemoteDirectory dir = (RemoteDirectory) table
									.getRowObject(row);
							String path = dir.getPath();
							File file = new File(path);
							if (file.exists()) {
								// A directory is accepted here only as a Mac application bundle; in
								// every other case OK opens it in the tree.
								if (Platform.isMac()) {
									if (FileUtil.isMacApp(file)) {
										selectedPath = path;
										selected = true;
									} else {
										tree.selectPath(path, true, true);
									}
								} else {
									tree.selectPath(path, true, true);
								}
							}
						} else if (object.getClass().equals(RemoteFile.class)) {
							RemoteFile vfile = (RemoteFile) table
									.getRowObject(row);
							String path = vfile.getPath();
							File file = new File(path);
							if (file.exists()) {
								selectedPath = path;
								selected = true;
							}
						}
					}
				} else if (type == MODE_SAVE) {
					// Save mode takes the selected row, a file to replace or a folder to save into,
					// or else the folder open in the tree.
					final FileTable table = DirChooserDialog.this.tree.getFileTable();
					int row = table.getSelectedRow();
					Object object = row > -1 ? table.getRowObject(row) : tree.getSelectedNode().getUserObject();
					selectedPath = ((RemoteFile) object).getPath();
					selected = true;
				}

				// The dialog closes only on a confirmed existing path; otherwise it stays open and
				// selectedPath keeps its previous value.
				if (selected) {
					result = RESULT_OK;
					setVisible(false);
				}
			}
		});

		// Double-click with the left button works in every mode: it accepts an existing file, or a
		// directory only under the same Mac application rule; any other row is ignored here.
		fileTable.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(final MouseEvent event) {
				if (event.getClickCount() == 2
						&& event.getButton() == MouseEvent.BUTTON1) {
					int row = fileTable.getSelectedRow();
					if (row > -1) {
						final Object object = fileTable.getRowObject(row);
						if (object.getClass().equals(RemoteFile.class)) {
							RemoteFile vfile = (RemoteFile) fileTable
									.getRowObject(row);
							String path = vfile.getPath();
							File file = new File(path);
							if (file.exists()) {
								selectedPath = path;
								result = RESULT_OK;
								setVisible(false);
							}
						} else if (object.getClass().equals(RemoteDirectory.class)) {
							RemoteDirectory dir = (RemoteDirectory) fileTable
									.getRowObject(row);
							String path = dir.getPath();
							File file = new File(path);
							if (Platform.isMac() && FileUtil.isMacApp(file)) {
								selectedPath = path;
								result = RESULT_OK;
								setVisible(false);
							}
						}
					}
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
		JButton button_cancel = new JButton("取消");
		p2.add(button_cancel);
		button_cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				result = RESULT_CANCEL;
				setVisible(false);
			}
		});
	}

	/**
	 * Delegates to the tree panel; call it before setVisible(true), since showing blocks.
	 */
	public void selectPath(String path, boolean scrollTo, boolean expand) {
		this.tree.selectPath(path, scrollTo, expand);
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getSelectedPath() {
		return selectedPath;
	}
}
