/*
 * Maps row 0 to a fixed empty ProxyConfig and row n to proxy list item n-1, so the row count is
 * the list size plus one. Every column returns the row's ProxyConfig, and that column class sends
 * every cell to the renderer registered for ProxyConfig.
 */
package seldanex.ui.connect.proxy;

import javax.swing.table.AbstractTableModel;

import seldanex.App;
import seldanex.config.ProxyConfig;

/** The proxy table's rows: "no proxy" first, then the proxy list; every cell is the row's proxy. */
public class ProxyTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	static final String[] COLUMNS = { "", "名称", "类型", "主机", "端口" };

	ProxyConfig noProxy = new ProxyConfig();

	public ProxyConfig getProxyAt(int row) {
		return row == 0 ? noProxy : App.getInstance().getProxyList().get(row - 1);
	}

	@Override
	public int getRowCount() {
		return App.getInstance().getProxyList().size() + 1;
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return ProxyConfig.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return getProxyAt(row);
	}
}
