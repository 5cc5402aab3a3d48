/*
 * Builds a compact traffic panel: a top row pairs an up-arrow icon with the current upload speed
 * and a down-arrow icon with the current download speed, and a SpeedChart below stretches across
 * the panel. setOpenPanel binds a MonitorSnapshot by storing it, passing it to the chart and
 * writing formatted values into the labels. The stored snapshot is the state shared with the reset
 * button's listener.
 */
package seldanex.ui.monitor;

import com.alee.laf.button.WebButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import seldanex.AppTheme;
import seldanex.FileUtil;
import seldanex.ui.components.IconLabel;
import net.miginfocom.swing.MigLayout;

public class MonitorPanel extends JPanel {
	private static final long serialVersionUID = 3650121724881555235L;

	SpeedChart tabWrap;

	JLabel tabBar;
	JLabel leftPanel;
	JPanel activeTab;

	Color arrowUpColor = new Color(150, 50, 10);
	Color arrowDownColor = new Color(20, 90, 20);

	JLabel uploadLabel;
	JLabel downloadLabel;

	MonitorSnapshot monitorData;

	public MonitorPanel() {
	     // MigLayout insets run top, left, bottom, right, so only a 3-pixel left margin remains;
	     // rows are 2 pixels apart after the first and touch thereafter.
	     setLayout(new MigLayout("insets 0 3 0 0", "", "[]2[]0[]0[]0[]"));
	     setOpaque(false);
		// 第一行
		JPanel p1 = new JPanel();
		p1.setLayout(new MigLayout("insets 0 0 0 0", "[]2[]0[]2[]0[]0[]","[]0[]0[]0[]0[]0[]"));
		p1.setOpaque(false);
		add(p1, "wrap");
		JPanel c1 = new JPanel();
		c1.setLayout(new MigLayout("insets 0 0 0 0", "[]0[]0[]","[]0[]0[]"));
		
		c1.setOpaque(false);
		
		JPanel c2 = new JPanel();
		c2.setLayout(new MigLayout("insets 0 0 0 0", "[]0[]0[]","[]0[]0[]"));
		c2.setOpaque(false);

		uploadLabel = new JLabel();
		uploadLabel.setFont(AppTheme.systemFont11);
		uploadLabel.setForeground(new Color(120, 120, 120));
		uploadLabel.setText("");
		downloadLabel = new JLabel();
		downloadLabel.setForeground(new Color(120, 120, 120));
		downloadLabel.setText("");

		IconLabel l1 = FileUtil.createIconLabel("\uf062");
		l1.setForeground(arrowUpColor);
		l1.setFont(AppTheme.fontSize11);
		l1.setForeground(arrowUpColor);
		p1.add(l1);
		p1.add(c1);

		leftPanel=new JLabel();
		leftPanel.setFont(AppTheme.systemFont11);
		leftPanel.setOpaque(false);
		leftPanel.setForeground(arrowUpColor);
		// Labels start empty, so the 30-pixel minimum width keeps the speed column from collapsing
		// before the first snapshot arrives.
		c1.add(leftPanel,"width 30::");
		IconLabel l2 = FileUtil.createIconLabel("\uf063");
		l2.setForeground(arrowUpColor);
		l2.setFont(AppTheme.fontSize11);
		l2.setForeground(arrowDownColor);
		p1.add(l2);
		tabBar = new JLabel();
		tabBar.setFont(AppTheme.systemFont11);
		tabBar.setOpaque(false);
		tabBar.setForeground(arrowDownColor);
		c2.add(tabBar,"width 30::");
		p1.add(c2);
		// Reset button for the traffic counters; it is not added to the panel
		WebButton resetTrafficButton = new WebButton("重置");
		resetTrafficButton.setForeground(new Color(150, 150, 150));
		resetTrafficButton.setUndecorated(true);
		resetTrafficButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The button can fire before setOpenPanel has bound a snapshot, so reset is
				// skipped while the field is still null.
				if (monitorData != null) {
					monitorData.reset();
				}
			}
		});

		tabWrap = new SpeedChart();
		// Grows horizontally with the panel but is capped at 1000 pixels wide and 55 high.
		add(tabWrap, "growx,width :1000:,height :55: ,wrap");

	}

	/**
	 * The snapshot must not be null, because its getters are called directly after it is stored
	 * and passed to the chart.
	 */
	public void setOpenPanel(MonitorSnapshot monitorData) {
		this.monitorData = monitorData;
		tabWrap.setMonitorData(monitorData);
		// Despite its name, leftPanel shows the upload speed and tabBar the download speed; the
		// trailing space separates the value from the next icon.
		leftPanel.setText(FileUtil.formatSize(monitorData.getUploadSpeed() ) + " ");
		tabBar.setText(FileUtil.formatSize(monitorData.getDownloadSpeed()) + "");
		uploadLabel.setText("" + FileUtil.formatSize(monitorData.getTotalUpload() - monitorData.getTotalDownload()));
		downloadLabel.setText("" + FileUtil.formatSize(monitorData.getTotalSent() -
				monitorData.getTotalReceived()));
	}
}
