/*
 * Shows the traceroute hops for one host in a table and starts the background work that fills it.
 * The constructor builds a right-click menu, the hop table inside a scroll pane, and a model
 * seeded with one empty node, and only then calls startTasks. startTasks runs the scanner and the
 * host-name lookup on App.executor. The scanner is handed this panel, and addRow and refreshList
 * put its nodes into the model. Clicking a hop opens a detail tab in the host panel, keyed by the
 * hop's TTL.
 */
package seldanex.ui.hostscan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import seldanex.App;
import seldanex.FileUtil;
import seldanex.ui.TracertNode;
import seldanex.ui.host.HostPanel;
import seldanex.ui.tabs.TabContent;

public class HostScanPanel extends JPanel{
	
	private static final long serialVersionUID = 353535652664893587L;
	TracertScanner scanner;
	HopTable hopTable;
	HopTableModel hopModel;
	String host;
	HostPanel hostPanel;
 
	public HostScanPanel(String hostAddress,HostPanel hostDetectPanel){
		host = hostAddress;
		hostPanel = hostDetectPanel;
		setOpaque(false);
		setBackground(App.getInstance().getAppConfig().getBackgroundColor());
		// The very large preferred size, together with the MigLayout width and height constraints
		// below, lets the panel and its scroll pane take all the room they are given.
		setPreferredSize(new Dimension(10000,10000));
		setLayout(new MigLayout("insets 0 0 0 0 ","[]0[]","[]0[]"));
		
		final JPopupMenu envMenu = new JPopupMenu();
		
		final JMenuItem menuItem_ip = new JMenuItem("复制IP");
		menuItem_ip.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String text = null;
				// Each menu action reads the table's current selection, so it relies on the
				// right-button press having selected the row first.
				final int row = hopTable.getSelectedRow();
				if(row>-1){
					final TracertNode node = hopModel.getNodes().get(row);
					if(node.getIp()!=null){
						text = node.getIp();
					}
				}
				// text stays null when no row is selected or the hop has no IP, and it is passed
				// on as it is.
				FileUtil.copyText(text);
			}
		});
		envMenu.add(menuItem_ip);
		
		final JMenuItem menuItem_host = new JMenuItem("复制主机名");
		menuItem_host.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String text = null;
				final int row = hopTable.getSelectedRow();
				if(row>-1){
					final TracertNode node = hopModel.getNodes().get(row);
					if(node.getHost()!=null){
						text = node.getHost();
					}
				}
				FileUtil.copyText(text);
			}
		});
		envMenu.add(menuItem_host);
		
		final JMenuItem menuItem_detect = new JMenuItem("检测");
		menuItem_detect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final int row = hopTable.getSelectedRow();
				if(row>-1){
					final TracertNode node = hopModel.getNodes().get(row);
					final String ip = node.getIp();
					if(ip!=null){
						// Opens the hop's IP in the main window's address bar, the same as typing
						// it in.
						App.getInstance().getMainWindow()
						.getAddressBar().openAddress(ip,null);
					}
				}
			}
		});
		envMenu.add(menuItem_detect);
		
		
		hopTable = new HopTable();
		hopTable.setOpaque(false);
		hopTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {	
			}
		});
		hopTable.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}
			@Override
			public void mouseEntered(MouseEvent e) {
			}
			@Override
			public void mouseExited(MouseEvent e) {
			}
			@Override
			public void mousePressed(MouseEvent e) {
				TracertNode node = null;
				String ip = null;
				String host = null;
				String location = null;
				final int row = hopTable.rowAtPoint(e.getPoint());
				// Turns the view row under the cursor into a model row so that the right-button
				// branch can select it.
				final int row_model = hopTable.convertRowIndexToModel(row);
				
				if(row>-1){
					node = hopModel.getNodes().get(row);
					ip = node.getIp();
					host = node.getHost();
				}
				if(e.getButton()==MouseEvent.BUTTON1){
					if(ip!=null){
						final HopDetailPanel detectDetailPanel = hostDetectPanel.getDetailPanel();
						final TabContent tabWrap = detectDetailPanel.findTab(node.getTtl());
						if(tabWrap!=null){
							detectDetailPanel.showTab(tabWrap);
						}else{
							detectDetailPanel.addTab((1+node.getTtl())+"# "+node.getIp(), node.getIp(), node.getTtl());
						}
					}
				}else if(e.getButton()==MouseEvent.BUTTON3){
					// Selecting the row here lets the menu actions, which call getSelectedRow, act
					// on the row that was pressed.
					hopTable.getSelectionModel().setSelectionInterval(row_model, row_model);
					
					// Each copy item is enabled only when the pressed hop has a value to copy.
					if(host!=null){
						menuItem_host.setEnabled(true);
					}else{
						menuItem_host.setEnabled(false);
					}
					if(ip!=null){
						menuItem_ip.setEnabled(true);
					}else{
						menuItem_ip.setEnabled(false);
					}
					
					envMenu.show(hopTable, e.getX(), e.getY());
				}
			}
			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});
		final JScrollPane scrollPane = new JScrollPane(hopTable);
		add(scrollPane,"width :10000: ,height :10000:");
		scrollPane.setBackground(Color.blue);
		scrollPane.getViewport().setBackground(Color.blue);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}
			@Override
			public void mouseEntered(MouseEvent e) {
			}
			@Override
			public void mouseExited(MouseEvent e) {
			}
			@Override
			public void mousePressed(MouseEvent e) {
				// A press on the scroll pane outside the table clears the selection, which leaves
				// the menu actions with no row.
				hopTable.clearSelection();
			}
			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});
		hopModel = new HopTableModel();
		// The single empty node gives the table one row to show before the scanner reports.
		final TracertNode node = new TracertNode();
		final ArrayList<TracertNode> nodeList = new ArrayList<TracertNode>();
		nodeList.add(node);
		// The model is set before startTasks, so the scanner can add rows to it as soon as it
		// runs.
		hopModel.setNodes(nodeList);
		hopTable.setModel(hopModel);
		startTasks();
	}
	
	// Resolves the host, retrying up to five times one second apart.
	void scanHost(){
		for(int i=0;i<5;i++){
			try {
				final InetAddress address = InetAddress.getByName(host);
				final String ip = address.getHostAddress();
				final HopDetailPanel detectDetailPanel = hostPanel.getDetailPanel();
				// The host's own tab uses -1 as its key, which keeps it apart from the hop tabs
				// keyed by TTL 0 and up.
				detectDetailPanel.addTab("主机 "+host, ip, -1);
				break;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				// After the last try the host's tab is opened all the same: its pings tell
				// that the name does not resolve.
				if(i==4){
					hostPanel.getDetailPanel().addTab("主机 "+host, host, -1);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * scanner is assigned before either task is submitted, so retraceRoute and stop can reach it.
	 * The trace and the host lookup then run side by side on the shared executor.
	 */
	void startTasks(){
		scanner = new TracertScanner(this,host);
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				scanner.start();
			}
		});
		
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				scanHost();
			}
		});
	}
	
	void retraceRoute(){
		scanner.traceRoute();
	}
	public void addRow(final TracertNode node){
		hopModel.addRow(node);
	}
	
	void refreshList(){
		// Replaces the model's rows with the scanner's whole node list instead of adding to it.
		hopModel.setNodes(scanner.getNodes());
	}

	// The host-detect tab stops the pings when it closes.
	public void stop(){
		scanner.stop();
	}

	public HostPanel getHostPanel() {
		return hostPanel;
	}

	public void setHostPanel(HostPanel hostDetectPanel) {
		this.hostPanel = hostDetectPanel;
	}
	
	
	
}
