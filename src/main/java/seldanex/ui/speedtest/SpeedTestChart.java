package seldanex.ui.speedtest;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;

import javax.swing.JComponent;

import seldanex.AppTheme;
import seldanex.FileUtil;
import seldanex.ui.monitor.MonitorSnapshot;

public class SpeedTestChart extends JComponent {
	private static final long serialVersionUID = -3394177604292567566L;
	Color tabWrap = new Color(210, 210, 210);
	Stroke gridStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, new float[] { 1.0F, 3.0F }, 0.0F);
	Stroke defaultStroke =new BasicStroke();
	int activeTab = 20;
	public static int SshTerminalPanel = 15;
	int hoverBackground = 90;
	MonitorSnapshot monitorData;
	GradientPaint backgroundPaint;
	boolean currentPath;
	Font labelFont;
	
	/**
	 * isDownload chooses which list is plotted and its colour.
	 */
	SpeedTestChart(boolean isDownload) {
		this.currentPath=isDownload;
		this.setMinimumSize(new Dimension(this.activeTab * SshTerminalPanel, this.hoverBackground));
		this.setPreferredSize(new Dimension(this.activeTab * SshTerminalPanel, this.hoverBackground));
		this.labelFont=new Font(AppTheme.fontFamily, Font.PLAIN, 12);
	}

	public void setMonitorData(MonitorSnapshot monitorData) {
		this.monitorData = monitorData;
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		// 上下背景修饰
		this.backgroundPaint = new GradientPaint(0, 0, new Color(205, 245, 245, 0), 0, this.getHeight(),
				new Color(225, 255, 250, 70));
		Color color_row =  new Color(150, 150, 150);
		int topSpace=0;//上面忽略高度
		int buttomSpace=2;//下面忽略高度
		int rowHeight = (int) (this.getHeight() / 3f);
		int leftSpace = 50;
		Stroke cellStroke = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, new float[] { 1.0F, 0F }, 0.0F);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 抗锯齿
		g2d.setPaint(this.backgroundPaint);
		g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
		// The gradient background is painted even when there is no data.
		if (monitorData == null)
			return;
		ArrayList<Long> dl = monitorData.getDownloadHistory();
		ArrayList<Long> ul = monitorData.getUploadHistory();
		
		/**自适应比例**/
		long maxSpeed=10;
		int count=0;
		
		if(this.currentPath){
			// Scans only the newest samples that fit the width: at 300 px, (300-50)/20 = 12, so at
			// most 13 values set the scale.
			for(int i=0;(i<dl.size()&&i<=(this.getWidth()-leftSpace)/this.activeTab);i++){
				long value = dl.get(dl.size() - i - 1);
				if(value>maxSpeed)
					maxSpeed=value;
				count++;
				if(count>(this.getWidth()-leftSpace)/this.activeTab)
					break;//图表曲线大大于图表宽度，退出循环。
			}
		}else{
			count=0;
			for(int i=0;(i<ul.size()&&i<=(this.getWidth()-leftSpace)/this.activeTab);i++){
				long value = ul.get(ul.size() - i - 1);
				if(value>maxSpeed)
					maxSpeed=value;
				count++;
				if(count>(this.getWidth()-leftSpace)/this.activeTab)
					break;
			}
		}
		
		//预留出来4%,必怎原始为100%时候数据顶端在最顶端，底端在底部。
		//下面计算数据点的位置时候，都会采用这个maxSpeed。所以这里给了预留空间，让数据底端，顶端都有一点空行。
		maxSpeed=(long) (maxSpeed*1.04f);
		
		// 初始化行
		int rowLineY = this.getHeight() - rowHeight+buttomSpace;
		g2d.setStroke(this.gridStroke);
		do {
			g2d.setColor(color_row);
			g2d.drawLine(this.getWidth(), rowLineY, leftSpace - 5, rowLineY);
			g2d.setFont(this.labelFont);
			g2d.setColor(Color.white);
			rowLineY = rowLineY - rowHeight;
		} while (rowLineY >= 0);

		Color color_cell_download = new Color(20, 100, 20, 150);
		Color color_cell_upload = new Color(255, 50, 0, 170);
		int cellIndex = 0;
		ArrayList<Long> drawList=new ArrayList<Long>();
		if(this.currentPath){
			drawList=dl;
		}else{
			drawList=ul;
		}
		// Starts at the newest samples that fit the width, the same ones that set maxSpeed.
		int index=Math.max(0, drawList.size()-(this.getWidth()-leftSpace)/this.activeTab);
		
		int cellX=this.getWidth();
		g2d.setStroke(cellStroke);
		
		for(;(index>-1&&index<=drawList.size()-1);index++){
			long downloadspeed = drawList.get(index);
			cellX = leftSpace + (cellIndex + 1) * this.activeTab;
			//y是从上到下的，但是我是从下到上计算y
			int cellHeight = (int) ((this.getHeight()-buttomSpace) * ((float) downloadspeed / maxSpeed));
			// Screen y grows downward, so the height is measured up from the bottom margin.
			int cellY = this.getHeight() - cellHeight-buttomSpace;
			if(this.currentPath){
				g2d.setColor(color_cell_download);
			}else{
				g2d.setColor(color_cell_upload);
			}

			int cellX2 = leftSpace + (drawList.size() + 2) * this.activeTab;
			

			int cellY2 = 0;
			if (index > 0) {
				long downloadspeed2 = drawList.get(index - 1);
				cellX2 = leftSpace + (cellIndex) * this.activeTab;
				
				int cellHeight2 = (int)((this.getHeight()-buttomSpace) * ((float) downloadspeed2 / maxSpeed));
				cellY2 = this.getHeight() -cellHeight2-buttomSpace;

				QuadCurve2D q = new QuadCurve2D.Float();

				g2d.drawLine(cellX, cellY, cellX2, cellY2);
				g2d.draw(q);
			} else {
				//当前点
				cellX2 = leftSpace;
				int cellHeight2=0;
				cellY2 = this.getHeight() -cellHeight2-buttomSpace;
				g2d.drawLine(cellX, cellY, cellX2, cellY2);
			}
			
			if(cellX<leftSpace)
				break;
			cellIndex++;
		}
		
		g2d.setStroke(defaultStroke);
		//开始显示速度
		rowLineY = this.getHeight() - rowHeight-buttomSpace;
		Color kd_clolor=new Color(0,0,0,180);
		//设置文本抗锯齿
		g2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		do {
			//与row的顺序相反，所以使用的speed不一样。
			int cellHeight = this.getHeight()-rowLineY;
			// Inverts the bar formula to label a gridline with its speed: at height 90, y=58 gives
			// 32 px, so 32*maxSpeed/88.
			int speed = (int) (cellHeight * ((float) maxSpeed / (this.getHeight()-buttomSpace-topSpace)));
			g2d.setFont(this.labelFont);
			//涂层
			g2d.setColor(new Color(255,255,255,100));
			// All whitespace is removed, then a single decimal digit before KB is dropped, so
			// "12.3KB" becomes "12KB".
			String text =FileUtil.formatSpeed(speed).replaceAll("\\s","").replaceAll("\\.\\dKB", "KB");
			g2d.drawString(text, 4, rowLineY + 5);
			//模糊
			g2d.setColor(kd_clolor);
			g2d.drawString(text, 3, rowLineY + 4);
			
			rowLineY = rowLineY - rowHeight;
			// Labels near the top are moved down 7 px to avoid clipping: at height 90 the labels
			// fall at 58 and 28, and then -2 becomes 5.
			if(rowLineY<=10){
				//顶端文字下移，避免被裁剪
				rowLineY=rowLineY+7;
			}
			
		} while (rowLineY >= 0);
		g2d.setStroke(defaultStroke);
		
		Color color_boder = new Color(70, 130, 150, 100);
		g2d.setColor(color_boder);
		g2d.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1);
		// Turns off the antialiasing this method switched on.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);// 关闭抗锯齿
	}

}
