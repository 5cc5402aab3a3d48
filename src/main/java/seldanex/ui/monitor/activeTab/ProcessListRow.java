/*
 * Shows one process in the side monitor as memory, CPU share and name labels, or the column titles
 * when built as the header. A header click stores the chosen sort in ProcessSort.defaultType, the
 * static value that ProcessSort.getSortType returns, so MonitorSnapshot.getProcessList sorts by it
 * on its next call. The clicked header recolors at once, and the other rows recolor when
 * ProcessListPanel.setMonitorData next passes them the type.
 */
package seldanex.ui.monitor.activeTab;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import seldanex.AppTheme;
import seldanex.FileUtil;
import seldanex.ui.monitor.ProcessRow;
import seldanex.ui.monitor.process.ProcessSort;

/**
 * One row of the side monitor's process list: memory, CPU and name. The header row shows the
 * column titles; a click on 内存 or CPU sorts the lists by that column.
 */
public class ProcessListRow extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Read once when the class loads; header clicks change ProcessSort.defaultType, not this
	 * field.
	 */
	public static int defaultSortType = ProcessSort.defaultType;

	static final Color SORTED = new Color(20, 130, 50);

	static final Color NORMAL = new Color(60, 60, 60);

	JLabel memoryLabel = new JLabel();

	JLabel cpuLabel = new JLabel();

	JLabel nameLabel = new JLabel();

	boolean header;

	public ProcessListRow(boolean isHeader, int index) {
		this.header = isHeader;
		setOpaque(false);
		setLayout(new MigLayout("insets 0 2 0 2", "[50!]2[40!]2[grow]", "[]"));
		for (JLabel label : new JLabel[] { memoryLabel, cpuLabel, nameLabel }) {
			label.setFont(AppTheme.systemFont11);
			label.setForeground(NORMAL);
		}
		add(memoryLabel);
		add(cpuLabel);
		// The name width may shrink to 0 and grow to 1000 around a preferred 100, so a long name
		// cannot push the row wider.
		add(nameLabel, "width 0:100:1000");
		if (isHeader) {
			memoryLabel.setText("内存");
			cpuLabel.setText("CPU");
			nameLabel.setText("名称");
			sortOnClick(memoryLabel, ProcessSort.MEMORY);
			sortOnClick(cpuLabel, ProcessSort.CPU);
		}
	}

	void sortOnClick(JLabel label, final int sortType) {
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				setSortHeader(sortType);
			}
		});
	}

	/** Sorts the process lists by memory or CPU. */
	public void setSortHeader(int sortType) {
		ProcessSort.defaultType = sortType;
		setSortType(sortType);
	}

	public void setSortType(int sortType) {
		memoryLabel.setForeground(sortType == ProcessSort.MEMORY ? SORTED : NORMAL);
		cpuLabel.setForeground(sortType == ProcessSort.CPU ? SORTED : NORMAL);
	}

	public void setData(ProcessRow row) {
		// The header keeps its titles even though setMonitorData passes it null.
		if (header) {
			return;
		}
		// Null blanks all three labels and the tool tip; a rate of 12.345 shows as 12.3%.
		memoryLabel.setText(row == null ? "" : FileUtil.formatSize(row.getSize()));
		cpuLabel.setText(row == null ? "" : String.format("%.1f%%", row.getRate()));
		nameLabel.setText(row == null ? "" : row.getProcessName());
		setToolTipText(row == null ? null : row.getCommand());
	}
}
