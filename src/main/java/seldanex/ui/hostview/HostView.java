package seldanex.ui.hostview;

import com.jediterm.terminal.ui.JediTermWidget;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import seldanex.App;
import seldanex.ui.monitor.MonitorScanner;
import seldanex.ui.monitor.MonitorSnapshot;
import seldanex.ui.monitor.ProcessDetail;
import seldanex.ui.monitor.ProcessRow;
import seldanex.ui.process.ProcessPanel;
import seldanex.ui.process.ProcessTable;
import seldanex.ui.process.SortableProcessTableModel;
import seldanex.ui.tabs.TabBar;

/**
 * The process manager of one server, a main-window tab keyed by host name: the process table of the
 * terminal's monitor (refreshed each second while shown) and a detail tab per process. A double
 * click opens a process's details; the right-click menu ends a process.
 */
public class HostView extends JPanel {

	private static final long serialVersionUID = 1L;

	String hostName;

	JediTermWidget widget;

	JPanel detailPanel = new JPanel();

	ProcessPanel processPanel;

	SortableProcessTableModel model = new SortableProcessTableModel();

	ProcessTable table = new ProcessTable();

	/** PIDs whose command line and program file were already asked for. */
	HashSet<Integer> asked = new HashSet<Integer>();

	public HostView(String hostName, JediTermWidget widget) {
		this.hostName = hostName;
		this.widget = widget;
		setLayout(new BorderLayout());
		table.setModel(model);
		processPanel = new ProcessPanel(this);
		JScrollPane scroll = new JScrollPane(table);
		processPanel.getActiveTab().addTab(scroll, "进程");
		add(processPanel, BorderLayout.CENTER);

		final JPopupMenu menu = new JPopupMenu();
		JMenuItem kill = new JMenuItem("结束进程");
		kill.addActionListener(e -> killSelected());
		menu.add(kill);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				if (row < 0) {
					return;
				}
				if (e.getButton() == MouseEvent.BUTTON3) {
					table.setRowSelectionInterval(row, row);
					menu.show(table, e.getX(), e.getY());
				} else if (e.getClickCount() == 2) {
					openDetail(model.getNodes().get(table.convertRowIndexToModel(row)));
				}
			}
		});
		new Timer(1000, e -> {
			if (isShowing()) {
				refreshTable();
			}
		}).start();
		refreshTable();
	}

	MonitorScanner getScanner() {
		return widget.getMonitorScanner();
	}

	/** Shows the monitor's latest process list, keeping the selected process selected. */
	public void refreshTable() {
		MonitorScanner scanner = getScanner();
		if (scanner == null) {
			return;
		}
		ProcessRow selected = table.getSelectedRow() < 0 ? null
				: model.getNodes().get(table.convertRowIndexToModel(table.getSelectedRow()));
		ArrayList<ProcessRow> rows = scanner.getActiveTab().getProcessList();
		final ArrayList<ProcessRow> missing = new ArrayList<ProcessRow>();
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).setRowIndex(i);
			int pid = rows.get(i).getPid();
			if (!(scanner.getActiveTab().getValueMap().containsKey(pid) && scanner.getActiveTab().getExePathMap().containsKey(pid)) && asked.add(pid)) {
				missing.add(rows.get(i));
			}
		}
		// processes started after the monitor read these maps: read them for just those PIDs
		if (!missing.isEmpty()) {
			App.executor.execute(() -> {
				scanner.refreshProcesses(missing);
				scanner.loadExeLinks(missing);
			});
		}
		model.setNodes(rows);
		int index = selected == null ? -1 : model.indexOfPid(selected.getPid());
		if (index >= 0) {
			int view = table.convertRowIndexToView(index);
			table.setRowSelectionInterval(view, view);
		}
	}

	public SortableProcessTableModel getModel() {
		return model;
	}

	/** Opens (or brings forward) the detail tab of a process, after reading its environment. */
	public void openDetail(final ProcessRow row) {
		if (processPanel.findTab(row.getPid()) != null) {
			select(processPanel.findTab(row.getPid()));
			return;
		}
		final MonitorScanner scanner = getScanner();
		final MonitorSnapshot data = scanner.getActiveTab();
		final ProcessDetail node = new ProcessDetail(row, data);
		if (data.getEnvMap().get(row.getPid()) != null) {
			node.setEnv(data.getEnvMap().get(row.getPid()));
		}
		synchronized (scanner) {
			data.getTaskInfoTable().put(row.getPid(), node);
		}
		App.executor.execute(() -> {
			ArrayList<ProcessRow> list = new ArrayList<ProcessRow>();
			list.add(row);
			scanner.refreshProcesses(list);
			scanner.loadExeLinks(list);
			if (data.getExePathMap().containsKey(row.getPid())) {
				node.setExePath(data.getExePathMap().get(row.getPid()));
			}
			SwingUtilities.invokeLater(() -> processPanel.createWhoisTab(node));
		});
	}

	void killSelected() {
		int row = table.getSelectedRow();
		if (row >= 0) {
			final int pid = model.getNodes().get(table.convertRowIndexToModel(row)).getPid();
			App.executor.execute(() -> getScanner().killProcess(pid));
		}
	}

	public String getHostName() {
		return hostName;
	}

	public JediTermWidget getWidget() {
		return widget;
	}

	/** The window's tab strip that holds this page. */
	public TabBar getTabBar() {
		seldanex.MainWindowManager manager = App.getInstance().getMainWindowManager();
		return manager == null || manager.getMainWindow() == null ? null : manager.getMainWindow().getTabBar();
	}

	/** Brings a tab of this page's own tab bar forward. */
	public void select(seldanex.ui.tabs.TabContent tab) {
		processPanel.getActiveTab().selectTab(tab);
	}

	/** The connection type whose monitor data this page shows. */
	public String getConnectType() {
		return widget.getConnectConfig_cache().getProtocol();
	}

	public JComponent getShellDetailPanel() {
		return detailPanel;
	}

	public void refreshTheme() {
		repaint();
	}
}
