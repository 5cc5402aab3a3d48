/*
 * Lists the key map's hot keys in a two-column, read-only table of action and formatted key. It
 * opens HotKeyDialog for the selected row on the "修改" button or a double click. The model reads
 * the list on every call, so refresh only has to fire a data change after the list is altered.
 */
package seldanex.ui.connect.hotkey;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;
import seldanex.App;
import seldanex.keymap.HotKey;
import seldanex.keymap.KeyStrokeText;

/**
 * The shortcut list: each action with its key. A double-click or "修改" edits the selected one in
 * HotKeyDialog.
 */
public class HotKeyPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Fetched once; the panel keeps showing this same list object.
	 */
	List<HotKey> hotKeys = App.getInstance().getKeyMap().getHotKeys();
	AbstractTableModel model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return hotKeys.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			return col == 0 ? "操作" : "按键";
		}

		public Object getValueAt(int row, int col) {
			HotKey hotKey = hotKeys.get(row);
			// Column 1 shows the key as formatted by KeyStrokeText, not the raw key.
			return col == 0 ? hotKey.getAction() : KeyStrokeText.format(hotKey.getKey());
		}
	};
	JTable table = new JTable(model);

	public HotKeyPanel() {
		setLayout(new MigLayout("insets 10 10 10 10", "[grow]", "[grow]10[]"));
		add(new JScrollPane(table), "grow,wrap");
		JButton editButton = new JButton("修改");
		add(editButton, "align right");
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editSelected();
			}
		});
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A click count of 2 counts as a double click; the current selection decides what
				// is edited.
				if (e.getClickCount() == 2) {
					editSelected();
				}
			}
		});
	}

	void editSelected() {
		int row = table.getSelectedRow();
		// With no row selected the row is -1, and nothing opens.
		if (row >= 0) {
			new HotKeyDialog(this, hotKeys.get(row), true);
		}
	}

	public void refresh() {
		model.fireTableDataChanged();
	}

	/** Selects the row of that action. */
	public void setOpenPanel(String actionId) {
		for (int i = 0; i < hotKeys.size(); i++) {
			// An unknown action id leaves the selection as it was.
			if (hotKeys.get(i).getActionId().equals(actionId)) {
				table.setRowSelectionInterval(i, i);
			}
		}
	}
}
