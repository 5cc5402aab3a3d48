/*
 * Table listing proxy configurations from a ProxyTableModel, with single-row selection, teal
 * selection colour, the ProxyConfig renderer and set column widths. On mouse release, a
 * right-click selects the row under the pointer unless it is already selected. A left double-click
 * fetches that row's ProxyConfig from the model and hands it to the owning ProxyPanel's editProxy.
 */
package seldanex.ui.connect.proxy;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import seldanex.AppTheme;
import seldanex.config.ProxyConfig;

public class ProxyTable extends JTable {

	private static final long serialVersionUID = -7928862296549082339L;

	ProxyPanel proxyPanel;
	ProxyTableModel proxyTableModel;

	ProxyTable(final ProxyPanel proxyPanel, final ProxyTableModel proxyTableModel) {
		this.proxyPanel = proxyPanel;
		this.proxyTableModel = proxyTableModel;

		this.setModel(proxyTableModel);

		this.setSelectionBackground(AppTheme.translucentTeal);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		ProxyCellRenderer renderer = new ProxyCellRenderer();
		// Applies only to columns whose class the model reports as ProxyConfig.
		this.setDefaultRenderer(ProxyConfig.class, renderer);

		// With the grid hidden, the grey grid colour below only shows if the grid is switched back
		// on.
		this.setShowGrid(false);
		int r = 200;
		this.setGridColor(new Color(r, r, r));

		this.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// rowAtPoint gives -1 below the last row; that value then reaches the selection
				// call.
				int row = rowAtPoint(e.getPoint());
				if (e.getButton() == MouseEvent.BUTTON3) {
					// An already selected row keeps its selection, so right-clicking it changes
					// nothing.
					if (!isRowSelected(row)) {
						getSelectionModel().setSelectionInterval(row, row);
					}
				}
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
					// the first row is not editable
					if (row <= 0) {
						return;
					}
					// The config is looked up by row and editing is left to the panel.
					ProxyConfig cfg = proxyTableModel.getProxyAt(row);
					proxyPanel.editProxy(cfg);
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

		TableColumnModel cm = getColumnModel();
		// These are preferred pixel widths for columns 0 to 4, which the table can still adjust
		// when resizing.
		if (cm.getColumnCount() > 2) {
			cm.getColumn(0).setPreferredWidth(40);
			cm.getColumn(1).setPreferredWidth(120);
			cm.getColumn(2).setPreferredWidth(60);
			cm.getColumn(3).setPreferredWidth(160);
			cm.getColumn(4).setPreferredWidth(50);
		}
	}
}
