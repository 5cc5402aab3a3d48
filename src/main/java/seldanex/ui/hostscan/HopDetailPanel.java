package seldanex.ui.hostscan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.telveto.IcmpPingRequest;
import org.telveto.IcmpPingUtil;

import seldanex.App;
import seldanex.ui.tabs.TabContent;

/**
 * The detail tabs of a host-detect tab: one per hop that was clicked (keyed by its index) and one
 * for the host itself (index -1). Each pings its address once a second and lists the replies,
 * until its tab is closed or the host-detect tab is.
 */
public class HopDetailPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	seldanex.ui.tabs.TabBar strip = new seldanex.ui.tabs.TabBar();
	HashMap<Integer, TabContent> tabs = new HashMap<Integer, TabContent>();
	volatile boolean running = true;

	public HopDetailPanel() {
		super(new BorderLayout());
		setPreferredSize(new Dimension(10000, 10000));
		add(strip, BorderLayout.NORTH);
		add(strip.getTabPanel(), BorderLayout.CENTER);
	}

	/** The open tab of the hop with this index, or null. */
	public TabContent findTab(int index) {
		TabContent tab = tabs.get(index);
		return tab != null && strip.getTabs().contains(tab) ? tab : null;
	}

	public void showTab(TabContent tab) {
		strip.selectTab(tab);
	}

	public void addTab(final String title, final String ip, int index) {
		final JTextArea log = new JTextArea();
		log.setEditable(false);
		SwingUtilities.invokeLater(() -> {
			TabContent tab = strip.addTab(new JScrollPane(log), title);
			tabs.put(index, tab);
			App.executor.execute(() -> ping(ip, log, tab));
		});
	}

	void ping(String ip, JTextArea log, TabContent tab) {
		IcmpPingUtil icmpPingUtil = new IcmpPingUtil();
		while (running && strip.getTabs().contains(tab)) {
			IcmpPingRequest request = IcmpPingUtil.createIcmpPingRequest();
			request.setHost(ip);
			String line = IcmpPingUtil.formatResponse(icmpPingUtil.executePingRequest(request)) + "\n";
			SwingUtilities.invokeLater(() -> log.append(line));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Stops every tab's pings. */
	public void clear() {
		running = false;
	}
}
