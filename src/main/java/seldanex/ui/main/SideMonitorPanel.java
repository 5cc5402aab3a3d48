/*
 * Lays out the side monitor with MigLayout: a message label on top, then a data panel of labelled
 * ping, CPU, memory and swap rows followed by the traffic panel, the process list and a disk
 * table, then the pro component. The two showDetectPanel overloads switch between the message
 * label and the data panel. The snapshot overload fills every row from one MonitorSnapshot and
 * passes that snapshot on to the traffic panel, the process list and the disk model.
 */
package seldanex.ui.main;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;
import org.telveto.IcmpPingResponse;
import seldanex.AppTheme;
import seldanex.FileUtil;
import seldanex.ui.monitor.MonitorPanel;
import seldanex.ui.monitor.MonitorSnapshot;
import seldanex.ui.monitor.activeTab.ProcessListPanel;
import seldanex.ui.shell.ShellTableModel;
import seldanex.ui.table.ShellCellRenderer;

/**
 * The side monitor at the top of the window's left column: the selected server's ping time, CPU,
 * memory and swap, its traffic with the chart, the top processes and the disks. The pro part stays
 * hidden unless the window is pro.
 */
public class SideMonitorPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	JLabel messageLabel = new JLabel();

	JLabel pingLabel = new JLabel();

	JProgressBar cpuBar = bar(), memoryBar = bar(), swapBar = bar();

	MonitorPanel trafficPanel = new MonitorPanel();

	ProcessListPanel processPanel = new ProcessListPanel();

	ShellTableModel diskModel = new ShellTableModel();

	JPanel dataPanel = new JPanel();

	JPanel proComponent = new JPanel();

	boolean pro;

	public SideMonitorPanel() {
		setLayout(new MigLayout("insets 3 3 3 3, fillx", "[grow]", "[][][][]"));
		messageLabel.setFont(AppTheme.systemFont11);
		add(messageLabel, "growx,wrap");

		dataPanel.setOpaque(false);
		// Two columns, title then value; the traffic, process and disk parts span both.
		dataPanel.setLayout(new MigLayout("insets 0 0 0 0, fillx", "[]3[grow]", "[]1[]1[]1[]3[]3[]3[]"));
		addRow("延迟", pingLabel);
		addRow("CPU", cpuBar);
		addRow("内存", memoryBar);
		addRow("交换", swapBar);
		dataPanel.add(trafficPanel, "span 2,growx,wrap");
		dataPanel.add(processPanel, "span 2,growx,wrap");
		JTable diskTable = new JTable(diskModel);
		diskTable.setDefaultRenderer(Object.class, new ShellCellRenderer());
		diskTable.setShowGrid(false);
		diskTable.setOpaque(false);
		JScrollPane diskScroll = new JScrollPane(diskTable);
		diskScroll.setOpaque(false);
		diskScroll.getViewport().setOpaque(false);
		// The disk table is at least 60 high and prefers 100, with no maximum.
		dataPanel.add(diskScroll, "span 2,growx,height 60:100:");
		// Hidden until the first snapshot is shown.
		dataPanel.setVisible(false);
		add(dataPanel, "growx,wrap");

		proComponent.setOpaque(false);
		add(proComponent, "growx,wrap");
	}

	static JProgressBar bar() {
		// The range runs to 1000 so a percentage keeps one decimal: 37.5% is value 375.
		JProgressBar bar = new JProgressBar(0, 1000);
		bar.setStringPainted(true);
		bar.setFont(AppTheme.systemFont11);
		bar.setForeground(new Color(70, 160, 200));
		return bar;
	}

	void addRow(String title, JComponent value) {
		JLabel label = new JLabel(title);
		label.setFont(AppTheme.systemFont11);
		value.setFont(AppTheme.systemFont11);
		dataPanel.add(label);
		dataPanel.add(value, "growx,wrap");
	}

	static void setBar(JProgressBar bar, long used, long total, String text) {
		// Scales used to thousandths of total: 3 GiB used of 8 GiB gives 1000 * 3 / 8 = 375. A
		// zero total, as with no swap, leaves the bar empty instead of dividing by zero.
		bar.setValue(total > 0 ? (int) (1000 * used / total) : 0);
		bar.setString(text);
	}

	/** The side process list; its header row sorts the process lists. */
	public ProcessListPanel getHeaderPanel() {
		return processPanel;
	}

	public JComponent getProComponent() {
		return proComponent;
	}

	public void setPro(boolean pro) {
		this.pro = pro;
	}

	/** Shows a text instead of monitor data. */
	public void showDetectPanel(String text) {
		messageLabel.setText(text);
		messageLabel.setVisible(true);
		dataPanel.setVisible(false);
	}

	/** Shows a server's monitor data. */
	public void showDetectPanel(MonitorSnapshot data) {
		if (data == null) {
			// A null snapshot hides the data panel and shows an empty message.
			showDetectPanel("");
			return;
		}
		messageLabel.setVisible(false);
		dataPanel.setVisible(true);
		IcmpPingResponse ping = data.getPingResponse();
		// No response shows nothing, a successful ping its round trip in ms, a failed one its
		// error message.
		pingLabel.setText(ping == null ? "" : ping.getSuccessFlag() ? ping.getRtt() + "ms" : ping.getErrorMessage());
		// CPU percent times 10 against a total of 1000: 42.3% becomes 423.
		setBar(cpuBar, (long) (10 * data.getCpuUsage()), 1000, String.format("%.1f%%", data.getCpuUsage()));
		setBar(memoryBar, data.getMemoryUsed(), data.getMemoryTotal(),
				FileUtil.formatSize(data.getMemoryUsed()) + "/" + FileUtil.formatSize(data.getMemoryTotal()));
		setBar(swapBar, data.getSwapUsed(), data.getSwapTotal(),
				FileUtil.formatSize(data.getSwapUsed()) + "/" + FileUtil.formatSize(data.getSwapTotal()));
		trafficPanel.setOpenPanel(data);
		processPanel.setMonitorData(data);
		diskModel.setEntries(data.getDisks());
		repaint();
	}

	public void initWindow() {
		revalidate();
		repaint();
	}
}
