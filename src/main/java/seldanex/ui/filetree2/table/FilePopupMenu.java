/*
 * Builds the table's context menu from the selection and folder at the moment it is made. File
 * actions appear only when the table has a RemoteFilePanel. Copy path and refresh appear in every
 * menu, and each item is disabled when its needed selection or folder is missing.
 */
package seldanex.ui.filetree2.table;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import seldanex.App;
import seldanex.FileUtil;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.RemoteFilePanel;
import seldanex.ui.filetree2.tree.FileTree;

/** Right-click menu of the file table: the file manager's jobs on the selected rows. */
public class FilePopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;
	final FileTable table;
	final FileTableModel model;
	final FileTree tree;

	public FilePopupMenu(FileTable table, FileTableModel model, FileTree tree) {
		this.table = table;
		this.model = model;
		this.tree = tree;
		// The panel, selected rows, first selected file and shown folder are captured once here,
		// and every action uses these captured values rather than the selection at click time.
		final RemoteFilePanel panel = table.getFtpUI();
		final int[] rows = table.getSelectedRows();
		final RemoteFile first = rows.length > 0 ? (RemoteFile) table.getFileAt(rows[0]) : null;
		final RemoteDirectory dir = model.getDirectory();
		if (panel != null) {
			// Open needs a first selected row that is a file, not a folder.
			add(item("打开", first != null && !first.isDirectory(), e -> panel.editSelectedFile(false)));
			add(item("下载", rows.length > 0, e -> panel.downloadSelected()));
			add(item("上传", dir != null, e -> panel.uploadFiles(table)));
			addSeparator();
			add(item("新建文件", dir != null, e -> {
				String name = JOptionPane.showInputDialog(table, "文件名称: ");
				if (name != null && !name.isEmpty()) {
					// Creation runs on App.executor so the Swing thread is not held during the
					// server call.
					App.executor.execute(() -> {
						try {
							panel.uploadFile(dir.getPath(), name);
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(table, "创建失败!\n" + ex);
						}
					});
				}
			}));
			add(item("新建文件夹", dir != null, e -> {
				String name = JOptionPane.showInputDialog(table, "文件夹名称: ");
				if (name != null && !name.isEmpty()) {
					App.executor.execute(() -> {
						try {
							panel.createFolder(table, dir.getPath(), name, false, true);
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(table, "创建失败!\n" + ex);
						}
					});
				}
			}));
			add(item("重命名", rows.length == 1, e -> {
				// Arms the model so its next isCellEditable call allows column 0.
				// convertColumnIndexToView finds where the name column sits on screen after any
				// column reordering.
				model.logMessage();
				table.editCellAt(rows[0], table.convertColumnIndexToView(0));
			}));
			add(item("删除", rows.length > 0, e -> panel.deleteSelected(table)));
			addSeparator();
		}
		// Copies the first selected entry's path, or the folder's own path when no row is
		// selected.
		add(item("复制路径", first != null || dir != null,
				e -> FileUtil.copyText(first != null ? first.getPath() : dir.getPath())));
		add(item("刷新", dir != null, e -> App.executor.execute(() -> {
			try {
				// With a panel the folder is listed again over its SFTP client and handed to the
				// tree. Otherwise the local folder rereads itself and the model reloads on the
				// Swing thread.
				if (panel != null) {
					tree.showDirectory(panel.getFtpClient().listDirectory(dir.getPath()));
				} else {
					dir.refresh();
					javax.swing.SwingUtilities.invokeLater(() -> model.setDirectory(dir));
				}
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(table, "刷新失败!\n" + ex);
			}
		})));
	}

	JMenuItem item(String text, boolean enabled, ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		item.setEnabled(enabled);
		item.addActionListener(action);
		return item;
	}
}
