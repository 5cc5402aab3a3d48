/*
 * Draws a scrolling bar chart of upload and download speed history inside a Swing label.
 * setMonitorData stores a snapshot and triggers a repaint. paint fills a vertical gradient and
 * stops there if no snapshot is set. Otherwise it scales against the largest recent speed, draws
 * dashed gridlines, draws one column per history entry from the right edge leftward, and writes
 * speed labels at the left margin.
 */
package seldanex.ui.monitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;

import javax.swing.JLabel;

import seldanex.AppTheme;
import seldanex.FileUtil;

public class SpeedChart extends JLabel {

	private static final long serialVersionUID = -6379383194147665753L;
	// 网格颜色
	Color gridColor = new Color(210, 210 ,210);
	// 虚线样式
	Stroke dashedStroke = new BasicStroke(1F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, new float[]{1.0F, 3.0F}, 0.0F);
	Stroke defaultStroke = new BasicStroke();

	// 柱子间距默认2
	int cellSpacing = 2;

	// 图表数据
	MonitorSnapshot monitorData;

	GradientPaint backgroundPaint;

	SpeedChart() {
		super();
		this.setText("vdsfv");
	}

	public void setMonitorData(MonitorSnapshot monitorData) {
		this.monitorData = monitorData;
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		// The gradient is rebuilt on each paint from the current height, fading from fully
		// transparent at the top to partly opaque at the bottom.
		backgroundPaint = new GradientPaint(0, 0,
				new Color(205, 245, 245, 0), 0, this.getHeight(), new Color(225, 255, 250, 70));
		Color rowColor = new Color(150, 150, 150, 150);
		// 行高，默认为3行
		int rowHeight = (int) (this.getHeight() / 3f);
		// 与左侧距离35
		int leftSpace = 35;

		Stroke cellStroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, new float[]{1.0F, 0.0F}, 0.0F);
		
		
		// 加入渐变	
		Graphics2D g2d = (Graphics2D) g;
		g2d.setPaint(backgroundPaint);
		g2d.fillRect(0, 0, this.getWidth(), this.getHeight());

		// 如果没有数据，只画背景
		if (monitorData == null) {
			return;
		}
		// 获取当前最大的那个
		long maxSpeed = 10L;
		// maxSpeed starts at 10, so an all-zero history still gives a nonzero divisor for the bar
		// and label scaling below.
		int count = 0;
		ArrayList<Long> downloads = monitorData.getDownloadHistory();
		// Only the newest entries that can fit right of the margin are scanned: with width 235 the
		// bound is (235-35)/2 = 100, so at most 101 samples affect the maximum.
		for (int i = 0; i < downloads.size() && i <= (this.getWidth() - leftSpace) / cellSpacing; i++) {
			long value = downloads.get(downloads.size() - i - 1);
			if (value > maxSpeed) {
				maxSpeed = value;
			}
			count++;
			if (count > (this.getWidth() - leftSpace) / cellSpacing) {
				break;
			}
		}
		count = 0;
		ArrayList<Long> uploads = monitorData.getUploadHistory();
		for (int i = 0; i < uploads.size() && i <= (this.getWidth() - leftSpace) / cellSpacing; i++) {
			long value = uploads.get(uploads.size() - i - 1);
			if (value > maxSpeed) {
				maxSpeed = value;
			}
			count++;
			if (count > (this.getWidth() - leftSpace) / cellSpacing) {
				break;
			}
		}

		// 先画表格的底线
		int rowLineY = this.getHeight() - rowHeight;
		g2d.setStroke(dashedStroke);
		do {
			g2d.setColor(rowColor);
			g2d.drawLine(this.getWidth(), rowLineY, leftSpace - 5, rowLineY);

			g2d.setFont(AppTheme.systemFont11);
			g2d.setColor(Color.white);
			// 抬高底线
			rowLineY = rowLineY - rowHeight;

			// A gridline that would land within 3 px of the top is moved to y=1 so it stays
			// visible. With height 90, lines fall at 60, 30 and 0, then -30 ends the loop.
			if (rowLineY > 0 && rowLineY <= 3) {
				rowLineY = 1;
			}
		} while (rowLineY >= 0);

		Color color_cell_download = new Color(20, 100, 20, 70);
		Color color_cell_upload = new Color(250, 150, 100, 120);
		// 画图表的柱子
		int cellCount = 0;
		int index = downloads.size() - 1;
		int cellX = this.getWidth();

		g2d.setStroke(cellStroke);

		// Upload speeds are read at the same index as downloads, so the upload history must be at
		// least as long as the download history.
		while (index > -1 && index <= downloads.size() - 1) {
			// 从最新的数据开始，由右向左画
			long downloadspeed = downloads.get(index);
			long uploaddspeed = uploads.get(index);
			// 底部留空
			int buttomSpace = 0;
			// 计算柱子的横坐标
			cellX = this.getWidth() - cellCount * cellSpacing - 2;
			// 画上传
			int cellHeight = (int) (this.getHeight() * ((float) uploaddspeed / maxSpeed));
			int cellY = this.getHeight() - cellHeight;
			// 柱体
			g2d.setColor(color_cell_upload);
			// 边线
			g2d.drawLine(cellX, this.getHeight() - buttomSpace, cellX, cellY - buttomSpace);
			// 画下载
			cellHeight = (int) (this.getHeight() * ((float) downloadspeed / maxSpeed));
			cellY = this.getHeight() - cellHeight;
			// 柱体
			g2d.setColor(color_cell_download);
			// 边线
			g2d.drawLine(cellX, this.getHeight() - buttomSpace, cellX, cellY - buttomSpace);

			// 不画到左侧框以外了...
			if (cellX < leftSpace) {
				// The break comes after drawing, so the last column drawn sits just left of
				// leftSpace.
				break;
			}
			index--;
			cellCount++;
		}
		g2d.setStroke(defaultStroke);
		
		// 画下级别单位，放在直线之下，不挡住直线
		rowLineY = this.getHeight() - rowHeight;
		Color labelColor = new Color(0, 0, 0, 230);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		do {
			
			// 画下标识高度和单位速度
			// 窗口高度为h，rowHeight 则是 （h/缩放系数），最高的标识速度为h/缩放系数 * （最大值/h）
			int cellHeight = this.getHeight() - rowLineY;
			// Labels invert the bar scaling: height 90, max 200 and a gridline at y=60 give 30 px,
			// which labels as 66.
			int speed = (int) (cellHeight * ((float) maxSpeed / this.getHeight()));
			
			g2d.setFont(AppTheme.systemFont11);
			// 画虚线数据标识
			g2d.setColor(new Color(255, 255, 255, 100));
			String text = FileUtil.formatSpeed(speed);
			g2d.setColor(labelColor);
			g2d.drawString(text, 3, rowLineY + 7);
			// 抬高底线
			rowLineY = rowLineY - rowHeight;

			// Label rows within 10 px of the top are shifted down by 2.
			if (rowLineY <= 10) {
				rowLineY = rowLineY + 2;
			}
		} while (rowLineY >= 0);
		
		
		// 最下层画外框
		g2d.setStroke(defaultStroke);
		Color borderColor = new Color(70, 130, 150, 100);
		g2d.setColor(borderColor);
		// A bottom border and a right border are drawn last, so they sit over the bars.
		g2d.drawLine(0, this.getHeight() - 1, this.getWidth() - 1 , this.getHeight() - 1);
		g2d.setColor(new Color(210, 225, 230));	
		g2d.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1 , this.getHeight() - 1);
		
		// 取消抗锯齿
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

}
