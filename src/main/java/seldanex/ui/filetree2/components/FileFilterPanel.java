package seldanex.ui.filetree2.components;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableRowSorter;

import com.alee.laf.text.WebTextField;

import net.miginfocom.swing.MigLayout;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.table.FileTable;

/**
 * Above a chooser's table: a name field that narrows the listed files as you type, together with
 * the chooser's FileNameFilter. Folders stay listed unless only folders are wanted.
 */
public class FileFilterPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	final FileTable table;
	final WebTextField nameField = new WebTextField();
	FileNameFilter filter;
	boolean foldersOnly;

	public FileFilterPanel(FileTable table) {
		this.table = table;
		setLayout(new MigLayout("insets 2 5 2 5", "[grow]"));
		nameField.setInputPrompt("文件名过滤");
		add(nameField, "growx");
		nameField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				apply();
			}

			public void removeUpdate(DocumentEvent e) {
				apply();
			}

			public void changedUpdate(DocumentEvent e) {
				apply();
			}
		});
	}

	public void setFilter(FileNameFilter filter) {
		this.filter = filter;
		apply();
	}

	public void setFoldersOnly(boolean foldersOnly) {
		this.foldersOnly = foldersOnly;
		apply();
	}

	/** Sets the row filter on the table's current sorter (a new model brings a new sorter). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void apply() {
		final String text = nameField.getText().trim().toLowerCase();
		((TableRowSorter) table.getRowSorter()).setRowFilter(new RowFilter<Object, Object>() {
			public boolean include(Entry<? extends Object, ? extends Object> entry) {
				RemoteFile f = (RemoteFile) entry.getValue(0);
				if (f.isDirectory()) {
					return true;
				}
				return !foldersOnly && f.getName().toLowerCase().contains(text)
						&& (filter == null || filter.accept(new File(f.getPath())));
			}
		});
	}
}
