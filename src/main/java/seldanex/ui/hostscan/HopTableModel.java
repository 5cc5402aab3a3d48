/*
 * Holds the hop list behind the hop table and maps each TracertNode and its ping statistics to the
 * nine columns. setNodes and addRow only post their changes with invokeLater, so the list is
 * swapped or grown on the Swing thread, the thread on which JTable calls getRowCount and
 * getValueAt.
 */
package seldanex.ui.hostscan;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import seldanex.ui.TracertNode;

/**
 * The rows of the hop table, one per hop. Scanner threads hand in nodes; the rows change on the
 * Swing thread.
 */
public class HopTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	static final String[] COLUMNS = { "#", "IP", "主机名", "发送", "丢包%", "最新", "平均", "最好", "最差" };

	List<TracertNode> nodes = new ArrayList<TracertNode>();

	public List<TracertNode> getNodes() {
		return nodes;
	}

	public void setNodes(ArrayList<TracertNode> nodeList) {
		// Copied on the caller's thread, so later changes to nodeList don't reach the shown rows.
		final List<TracertNode> copy = new ArrayList<TracertNode>(nodeList);
		SwingUtilities.invokeLater(() -> {
			nodes = copy;
			fireTableDataChanged();
		});
	}

	/** Shows the node's new values, adding its row if it has none. */
	public void addRow(final TracertNode node) {
		SwingUtilities.invokeLater(() -> {
			// indexOf compares with equals; a node already listed only has its row repainted with
			// its changed stats.
			int row = nodes.indexOf(node);
			if (row < 0) {
				nodes.add(node);
				fireTableRowsInserted(nodes.size() - 1, nodes.size() - 1);
			} else {
				fireTableRowsUpdated(row, row);
			}
		});
	}

	@Override
	public int getRowCount() {
		return nodes.size();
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
	public Object getValueAt(int row, int column) {
		TracertNode node = nodes.get(row);
		TracertNode.PingStats data = node.getPingStats();
		// The timing columns stay null until at least one reply has arrived.
		boolean answered = data.getReceived() > 0;
		switch (column) {
		case 0:
			// Shown one higher: the node with TTL 0 is hop 1.
			return node.getTtl() + 1;
		case 1:
			return node.getIp() == null ? "*" : node.getIp();
		case 2:
			return node.getHost();
		case 3:
			return data.getSent();
		case 4:
			return data.getLoss();
		case 5:
			return answered ? data.getLast() : null;
		case 6:
			return answered ? data.getAverage() : null;
		case 7:
			return answered ? data.getBest() : null;
		default:
			return answered ? data.getWorst() : null;
		}
	}
}
