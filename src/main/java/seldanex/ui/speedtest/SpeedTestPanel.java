/*
 * Builds a coloured title, a label for the latest speed and a chart for one direction, then
 * refreshes both from the MonitorSnapshot given to bind.
 */
package seldanex.ui.speedtest;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;
import seldanex.ConnectConfig;
import seldanex.FileUtil;
import seldanex.ui.monitor.MonitorSnapshot;

/**
 * One direction of the speed-test window: its title, the last speed and the chart.
 */
public class SpeedTestPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	boolean download;

	JLabel speedLabel = new JLabel(" ");

	SpeedTestChart chart;

	public SpeedTestPanel(ConnectConfig connectConfig, boolean download) {
		this.download = download;
		setLayout(new MigLayout("insets 5 5 5 5", "[grow]", "[]2[]"));
		JLabel title = new JLabel(download ? "下载" : "上传");
		title.setForeground(download ? new Color(20, 100, 20) : new Color(200, 60, 0));
		add(title, "split 2");
		add(speedLabel, "wrap");
		chart = new SpeedTestChart(download);
		add(chart, "growx");
	}

	public void bind(final MonitorSnapshot data) {
		// invokeLater queues the update on the event dispatch thread, so bind can be called from
		// any thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ArrayList<Long> list = download ? data.getDownloadHistory() : data.getUploadHistory();
				// The newest sample is the last element of the list. An empty history shows a
				// single space, as at construction.
				speedLabel.setText(list.isEmpty() ? " " : FileUtil.formatSpeed(list.get(list.size() - 1)));
				chart.setMonitorData(data);
			}
		});
	}
}
