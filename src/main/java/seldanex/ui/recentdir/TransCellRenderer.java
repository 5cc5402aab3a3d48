/*
 * Renders each transfer task in a table as a two-line panel: the task title on top, and below it a
 * progress bar with a toggle icon and a state text drawn over it. The constructor builds the
 * component tree once. getTableCellRendererComponent then sets the selection background and calls
 * bindTask. bindTask copies the title, state text, expansion icon and percent from the TransTask
 * into those same components and grows the row to fit. Because one panel serves every cell, each
 * call must overwrite everything a previous row set.
 */
package seldanex.ui.recentdir;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import seldanex.AppTheme;
import seldanex.trans.TransTask;
import seldanex.ui.components.IconLabel;
import seldanex.FileUtil;
import net.miginfocom.swing.MigLayout;

/**
 * One instance renders every row of a transfer table, each cell value being a TransTask.
 */
public class TransCellRenderer extends JPanel implements TableCellRenderer {

	private static final long serialVersionUID = -3260748459008436510L;
	JPanel tabWrap; 
	JPanel tabBar;
	JPanel leftPanel; 
	JLabel activeTab;

	JLabel stateLabel;
	TransTask task;
	private Color pressedBackground;
	private Color lastPath;
	JPanel trackPanel;
	JPanel pathHistory;

	/**
	 * currentPath is a field initializer, so it is already the transparent color when this body
	 * runs, even though it is declared further down.
	 */
	public TransCellRenderer() {
		 

		setOpaque(true);
		setLayout(new MigLayout("align left,insets 0 0 3 0", "", "[]0[]"));
		setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

		activeTab = new JLabel();
		activeTab.setMinimumSize(new Dimension(50, 10));
		activeTab.setFont(AppTheme.systemFont11);
		add(activeTab, "wrap");
		activeTab.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		activeTab.setBackground(currentPath);
		
		
		
		
		
		
		trackPanel = new JPanel();
		add(trackPanel, "growx,wrap");
		trackPanel.setBackground(currentPath);
		trackPanel.setLayout(new MigLayout("insets 0 0 0 0", "", ""));
		trackPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		toggleIcon = FileUtil.createIconLabel("\uf062");
		toggleIcon.setFont(AppTheme.fontSize10);
		toggleIcon.setHorizontalAlignment(JLabel.LEFT);
		toggleIcon.setOpaque(false);
		

		progressBar  = new TransProgressBar();
		// bindTask replaces this maximum with 100 and this value with the task's percent.
		progressBar.setMaximum(70);
		progressBar.setValue(30);
		progressBar.setBackground(currentPath);
		progressBar.setMinimumSize(new Dimension(50, 0));
		progressBar.setMaximumSize(new Dimension(5000, 30));
		trackPanel.add(progressBar, "width :1000:,growx");
		// the icon and the state text are laid out on top of the progress bar
		progressBar.setLayout(new MigLayout("alignx right,aligny center,insets 0 0 0 0", "3[][]", ""));
		progressBar.add(toggleIcon, "width :1000:");
		stateLabel = new JLabel();
		progressBar.add(stateLabel, "");
		stateLabel.setHorizontalAlignment(JLabel.RIGHT);
		stateLabel.setBackground(Color.red);
		stateLabel.setFont(AppTheme.systemFont11);
		

		
	}

	// fully transparent
	Color currentPath = new Color(0f, 0f, 0f, 0f);
	TransProgressBar progressBar;
	IconLabel toggleIcon;

	void bindTask(TransTask transTask, JTable table, int row) {
		this.task = transTask;
		String text = transTask.getTitle();
		activeTab.setText(text);
		// make the row as tall as this renderer
		int h = getPreferredSize().height;
		// setRowHeight makes the table resize and repaint, so calling it only when the height
		// differs keeps painting from triggering itself again.
		if (table.getRowHeight(row) != h) {
			table.setRowHeight(row, h);
		}

		int state = transTask.getState();
		String stateText = "";
		if (state == TransTask.STATE_RUNNING) {
			// With no speed yet, a running task shows an empty state text. Otherwise percent 42
			// yields text starting "42% ", followed by the speed per second and the total size.
			if (transTask.getSpeed() != null) {
				stateText = transTask.getPercent() + "% " + (FileUtil.formatSize((long) transTask.getSpeed().getBytes())) + "/s "
						+ FileUtil.formatSize(transTask.getTotalSize());
			}
		} else if (state == TransTask.STATE_DONE) {
			stateText = "已完成";
		} else if (state == TransTask.STATE_WAITING) {
			stateText = "等待";
			 
		} else if (state == TransTask.STATE_ERROR) {
			stateText = "错误";
		}

		stateLabel.setText(stateText);
		if (transTask.isExpanded()) {
			toggleIcon.setText("\uf063");
		} else {
			toggleIcon.setText("\uf062");
		}
		long m = progressBar.getMaximum();
		// Progress is shown in percent, so files past Integer.MAX_VALUE bytes draw right too.
		if (m != 100) {
			progressBar.setMaximum(100);
		}
		progressBar.setValue(transTask.getPercent());

		
		
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		Color fg = null;
		 Color bg = null; 
		 // Selected rows paint the pale blue fill; unselected ones stay non-opaque so the table's
		 // own background shows through.
		 if(isSelected){
			 setOpaque(true);
			 setBackground(AppTheme.paleBlue );
		 }else{
			 setOpaque(false);
			 setBackground(Color.white );
		 }
		// Every value in this column must be a TransTask, or the cast throws ClassCastException.
		TransTask rule = (TransTask) value;

		if (rule != null) {
			bindTask(rule, table, row);
		}

		// The same panel is returned for every cell; the table paints it before asking for the
		// next one.
		return this;
	}

}
