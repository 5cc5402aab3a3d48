package seldanex.ui.monitor.activeTab;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import seldanex.ui.monitor.MonitorSnapshot;
import seldanex.ui.monitor.ProcessRow;

public class ProcessListPanel extends JPanel {
	private static final long serialVersionUID = -712287652501486302L;
	JLabel tabWrap;
	MonitorSnapshot tabBar;
	ArrayList<ProcessListRow> leftPanel = new ArrayList<ProcessListRow>();

	/**
	 * Row count is fixed at construction, since setMonitorData reads leftPanel up to activeTab and
	 * so must never exceed the rows built here.
	 */
	int activeTab=4;

	ProcessListRow headRow;


	Color hoverBackground = new Color(195, 216, 223);

	public ProcessListPanel( ) {
		this.setLayout(new MigLayout("insets 0 0 0 0", "", "[]0[]0[]0[]0[]0[]"));
		this.setOpaque(false);

		Border border = (BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0, 3, 0, 0),
				BorderFactory.createMatteBorder(0, 0, 0, 0, hoverBackground)));
		this.setBorder(border);



		tabWrap = new JLabel("进程");
		tabWrap.setOpaque(false);
		tabWrap.setForeground(new Color(20, 130, 50));


		headRow = new ProcessListRow(true,0);
		this.add(headRow, "growx,width ::,height :: ,wrap");

		JPanel rowsPanel = new JPanel();
		rowsPanel.setOpaque(false);
		rowsPanel.setLayout(new MigLayout("insets 0 0 0 0", "", "[]0[]0[]0[]0[]0[]"));

		Border border1 = (BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0, 0, 0, 0),
				BorderFactory.createMatteBorder(0, 1, 1, 1, hoverBackground)));

		rowsPanel.setBorder(border1);
		this.add(rowsPanel,"wrap");

		// fixed number of data rows below the header row
		for(int i=0;i<activeTab;i++){
			ProcessListRow rp=new ProcessListRow(false,i);
			leftPanel.add(rp);
			rowsPanel.add(rp,"growx,width :1000:,height :: ,wrap");
		}
	}

	public void setMonitorData(MonitorSnapshot monitorData) {
		this.tabBar=monitorData;
		ArrayList<ProcessRow> list=monitorData.getProcessList();

		// Rows and header share one sort type, falling back to ProcessListRow.defaultSortType when no
		// sort setting exists.
		int sortType=ProcessListRow.defaultSortType;
		if(monitorData.getSortSetting()!=null){
			sortType=monitorData.getSortSetting().getSortType();
		}
		// Rows past the list's size get null data so they lose stale entries; with two processes,
		// rows 0-1 fill and rows 2-3 clear. Extra processes beyond activeTab are not shown.
		for(int i=0;i<activeTab;i++){
			ProcessListRow rp=leftPanel.get(i);
			if(i<list.size()){
				rp.setData(list.get(i));
			}else{
				rp.setData(null);
			}
			rp.setSortType(sortType);

		}
		headRow.setSortType(sortType);

		// Header row always receives null data.
		headRow.setData(null);
	}

	public ProcessListRow getHeadRow() {
		return headRow;
	}

	public void setHeadRow(ProcessListRow headRow) {
		this.headRow = headRow;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		Color color_boder = new Color(70, 130, 180, 50);
		Graphics2D g2d = (Graphics2D) g;

		g2d.setColor(color_boder);
		
	}

}
