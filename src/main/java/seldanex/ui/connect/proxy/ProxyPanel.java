/*
 * Shows the proxy list with a "no proxy" entry as row 0, and holds the connection's chosen proxy
 * as the selected row. setConfig selects the row of the config's proxy id. saveConfig reads the id
 * back from the selection, writing 0 for row 0 or no selection.
 */
package seldanex.ui.connect.proxy;

import javax.swing.JButton;
import javax.swing.JScrollPane;

import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.config.ProxyConfig;

import seldanex.ui.connect.ConnectPage;
import seldanex.ui.connect.leftPanel.ProxyDialog;

/** The connection dialog's proxy page: the proxy list, and which proxy the connection uses. */
public class ProxyPanel extends ConnectPage {

	private static final long serialVersionUID = 1L;

	ProxyTableModel model = new ProxyTableModel();
	ProxyTable table = new ProxyTable(this, model);

	public ProxyPanel() {
		add(new JScrollPane(table), "width 430::,height 200::,wrap");
		JButton addButton = new JButton("添加");
		JButton editButton = new JButton("编辑");
		JButton removeButton = new JButton("删除");
		add(addButton, "split 3");
		add(editButton);
		add(removeButton);
		addButton.addActionListener(e -> new ProxyDialog(this, null, false));
		editButton.addActionListener(e -> {
			// Row 0 is "no proxy", so edit and remove need a row above 0.
			if (table.getSelectedRow() > 0) {
				editProxy(model.getProxyAt(table.getSelectedRow()));
			}
		});
		removeButton.addActionListener(e -> {
			if (table.getSelectedRow() > 0) {
				App.getInstance().getProxyList().remove(model.getProxyAt(table.getSelectedRow()));
				App.getInstance().saveProxyList();
				refresh();
				// After a removal the selection falls back to "no proxy".
				setSelectedTab(0);
			}
		});
		setSelectedTab(0);
	}

	public void editProxy(ProxyConfig proxy) {
		new ProxyDialog(this, proxy, true);
	}

	public void refresh() {
		model.fireTableDataChanged();
	}

	/** Selects the proxy of this id, or "no proxy". */
	public void setSelectedTab(int id) {
		int row = 0;
		// The scan starts at row 1; an id found nowhere leaves row 0 selected.
		for (int i = 1; i < model.getRowCount(); i++) {
			if (model.getProxyAt(i).getId() == id) {
				row = i;
			}
		}
		table.getSelectionModel().setSelectionInterval(row, row);
	}

	@Override
	public void setConfig(ConnectConfig config) {
		// Refreshing first makes the rows match the current list before the id is searched.
		refresh();
		setSelectedTab(config.getProxyId());
	}

	@Override
	public void saveConfig(ConnectConfig config) {
		int row = table.getSelectedRow();
		config.setProxyId(row > 0 ? model.getProxyAt(row).getId() : 0);
	}
}
