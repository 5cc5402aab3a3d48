/*
 * Renders ProxyConfig cells of the proxy table. The text is chosen by model column: name or a
 * fixed no-proxy label, proxy type, host, then port. Every cell then gets left alignment, a
 * padding border, dark text and faint alternating row stripes.
 */
package seldanex.ui.connect.proxy;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import seldanex.config.ProxyConfig;

public class ProxyCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = -4831785058698167609L;
	/**
	 * Pads 4 pixels top, left and bottom and 2 on the right, shared by every cell this renderer
	 * draws.
	 */
	Border tabWrap = BorderFactory.createEmptyBorder(4, 4, 4, 2);
	SimpleDateFormat tabBar = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		// 表格的默认绘制方式
		Component cp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

		// 允许自定义显示
		JLabel label = (JLabel) cp;
		// 文字显示模式，常用两种，居中与左齐，右齐
		int align = SwingConstants.LEFT;
		// Mapping to the model column keeps each cell's text tied to its data even after the user
		// drags columns into another order.
		int columnIndex = table.convertColumnIndexToModel(col);

		// Only an exact ProxyConfig gets custom text; other values keep the text set by the
		// superclass.
		if (value.getClass().equals(ProxyConfig.class)) {
			ProxyConfig proxyConfig = (ProxyConfig) value;

			// The empty default leaves the cell blank for column 0, an unmatched type in column 2,
			// a null host or a port of zero or less.
			String text = "";
			int type = proxyConfig.getType();

			if (columnIndex == 1) {
				if (type == ProxyConfig.NO_PROXY) {
					text = "不使用代理";
				} else {
					text = proxyConfig.getName();
				}

			} else if (columnIndex == 2) {
				if (type == ProxyConfig.HTTP) {
					text = "HTTP";
				} else if (type == ProxyConfig.SOCKS5) {
					text = "SOCKS5";
				}
			} else if (columnIndex == 3) {
				if (proxyConfig.getHost() != null) {
					text = proxyConfig.getHost();
				}
			} else if (columnIndex == 4) {
				if (proxyConfig.getPort() > 0) {
					text = proxyConfig.getPort() + "";
				}

			}
			label.setText(text);
		}

		// 对齐方式
		label.setHorizontalAlignment(align);
		// 边框
		label.setBorder(tabWrap);
		// 文字颜色
		label.setForeground(new Color(30, 30, 30));
		// 选中
		if (isSelected) {
			// Opaque so the selection background set by the superclass is painted.
			label.setOpaque(true);
		} else {
			// Row 0 gets alpha 2 and row 1 alpha 6, so unselected rows alternate light and
			// slightly darker.
			int n = row % 2;
			if (n == 0) {
				label.setOpaque(true);
				label.setBackground(new Color(50, 50, 50, 2));
			} else {
				label.setOpaque(true);
				label.setBackground(new Color(50, 50, 50, 6));
			}
		}
		return cp;
	}
}
