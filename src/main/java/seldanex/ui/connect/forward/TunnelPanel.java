/*
 * Shows the tunnel rules from App.getTunnelList() in a table whose first column is a tick box,
 * marking the rules this connection forwards. The ticks are kept as a set of rule ids, not row
 * indexes, so each tick follows its rule when rows move. setConfig loads that set from a
 * ConnectConfig and saveConfig writes it back. The add, edit and remove buttons change the shared
 * rule list itself.
 */
package seldanex.ui.connect.forward;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import seldanex.App;

import seldanex.ui.connect.ConnectPage;
import seldanex.ConnectConfig;
import seldanex.config.TunnelConfig;

/** The connection dialog's tunnel page: the tunnel rules, and which of them the connection forwards. */
public class TunnelPanel extends ConnectPage {

	private static final long serialVersionUID = 1L;

	static final String[] COLUMNS = { "使用", "名称", "类型", "监听", "目标" };
	/**
	 * Indexed by the rule's type number, so index 0 is blank and type 3 shows "SOCKS5".
	 */
	static final String[] TYPES = { "", "本地", "远程", "SOCKS5" };

	ArrayList<TunnelConfig> list = App.getTunnelList();
	/**
	 * Ids of the ticked rules; setConfig replaces the whole set.
	 */
	Set<Integer> used = new HashSet<Integer>();

	AbstractTableModel model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return list.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		public Class<?> getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}

		public void setValueAt(Object value, int row, int column) {
			// Only column 0 is editable, so value is always that column's Boolean tick.
			if ((Boolean) value) {
				used.add(list.get(row).getId());
			} else {
				used.remove(list.get(row).getId());
			}
		}

		public Object getValueAt(int row, int column) {
			TunnelConfig t = list.get(row);
			switch (column) {
			case 0:
				return used.contains(t.getId());
			case 1:
				return t.getName();
			case 2:
				return TYPES[t.getType()];
			case 3:
				return t.getBindIp() + ":" + t.getListenPort();
			default:
				// A SOCKS5 rule has no fixed target, so its cell stays blank.
				return t.getType() == TunnelConfig.SOCKS5 ? "" : t.getTargetHost() + ":" + t.getTargetPort();
			}
		}
	};
	JTable table = new JTable(model);

	public TunnelPanel() {
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(table), "width 430::,height 200::,wrap");
		JButton addButton = new JButton("添加");
		JButton editButton = new JButton("编辑");
		JButton removeButton = new JButton("删除");
		add(addButton, "split 3");
		add(editButton);
		add(removeButton);
		addButton.addActionListener(e -> {
			// The size is compared before and after the dialog; if it grew, the last rule is taken
			// as the new one.
			int count = list.size();
			new TunnelDialog(this, null, list, false);
			// a rule added from a connection is forwarded by it
			if (list.size() > count) {
				used.add(list.get(list.size() - 1).getId());
				refreshPanel();
			}
		});
		editButton.addActionListener(e -> {
			if (table.getSelectedRow() >= 0) {
				new TunnelDialog(this, list.get(table.getSelectedRow()), list, true);
			}
		});
		removeButton.addActionListener(e -> {
			if (table.getSelectedRow() >= 0) {
				// The removed rule's id may stay in used; saveConfig drops it, since it only
				// writes ids still in the list.
				list.remove(table.getSelectedRow());
				App.saveConfig(list);
				refreshPanel();
			}
		});
	}

	public void refreshPanel() {
		model.fireTableDataChanged();
	}

	/** Selects the rule of this id. */
	public void repaintPanel(int id) {
		// With several matches the last one is selected; with none the selection is left as it
		// was.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == id) {
				table.getSelectionModel().setSelectionInterval(i, i);
			}
		}
	}

	@Override
	public void setConfig(ConnectConfig config) {
		used = new HashSet<Integer>(config.getTunnelIds());
		refreshPanel();
	}

	@Override
	public void saveConfig(ConnectConfig config) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Ids are written in list order; for example, used {5, 9} with list ids 9, 3 gives [9].
		for (TunnelConfig t : list) {
			if (used.contains(t.getId())) {
				ids.add(t.getId());
			}
		}
		config.setTunnelIds(ids);
	}
}
