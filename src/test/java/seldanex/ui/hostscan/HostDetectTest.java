/*
 * Exercises host scanning: building a host panel for an address starts a route trace with pings,
 * and the tests poll its hop table and detail tabs. Loopback gives a one-hop route, and a reserved
 * unresolvable name checks the error path. Recent hosts are checked through the address bar and by
 * reloading the config file. The last two tests drive TracertScanner over hand-made hops to show
 * how the hop list is trimmed when a hop starts answering as the target.
 */
package seldanex.ui.hostscan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alee.laf.button.WebButton;

import seldanex.App;
import seldanex.AppConfig;
import seldanex.AppTheme;
import seldanex.ui.RecentItem;
import seldanex.ui.TracertNode;
import seldanex.ui.host.HostPanel;
import seldanex.ui.tabs.TabContent;

class HostDetectTest {

	@BeforeAll
	static void setUp() throws Exception {
		// The look and feel is set on the event thread before any panel is built.
		SwingUtilities.invokeAndWait(AppTheme::initLookAndFeel);
	}

	/**
	 * Polls up to 150 times, 100 ms apart (about 15 seconds), and then asserts once more so a
	 * timeout fails the test.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	/**
	 * Builds the host panel on the event thread; its first child is the scan panel the tests read.
	 */
	static HostScanPanel open(String address) throws Exception {
		HostPanel[] tab = new HostPanel[1];
		SwingUtilities.invokeAndWait(() -> tab[0] = new HostPanel(address));
		return (HostScanPanel) tab[0].getComponent(0);
	}

	@Test
	void loopbackFillsOneHopThatAnswers() throws Exception {
		HostScanPanel scan = open("127.0.0.1");
		// Column 1 holds the hop address; the wait also needs at least one reply.
		waitFor(() -> scan.hopModel.getRowCount() == 1 && "127.0.0.1".equals(scan.hopModel.getValueAt(0, 1))
				&& scan.hopModel.getNodes().get(0).getPingStats().getReceived() > 0);
		TracertNode hop = scan.hopModel.getNodes().get(0);
		// Hops are numbered from 0, so the only hop has ttl 0.
		assertEquals(0, hop.getTtl());
		// The host name arrives after the address, once resolution finishes.
		waitFor(() -> hop.getHost() != null);
		// the host's detail tab opened once the name resolved
		waitFor(() -> scan.getHostPanel().getDetailPanel().findTab(-1) != null);
		scan.getHostPanel().clearDetailPanel();
	}

	@Test
	void eachHopCountsItsPingsLossAndLatency() throws Exception {
		HostScanPanel scan = open("127.0.0.1");
		// Waits until at least three pings have been sent.
		waitFor(() -> scan.hopModel.getRowCount() == 1 && scan.hopModel.getNodes().get(0).getPingStats().getSent() >= 3);
		scan.getHostPanel().clearDetailPanel();
		TracertNode.PingStats data = scan.hopModel.getNodes().get(0).getPingStats();
		// Loopback loses nothing, so sent equals received and column 4 reads 0.
		assertEquals(data.getSent(), data.getReceived());
		assertEquals(0, scan.hopModel.getValueAt(0, 4));
		assertTrue(data.getBest() <= data.getAverage() && data.getAverage() <= data.getWorst());
		// stopped: no more pings go out
		int sent = data.getSent();
		// After stopping, the count may grow by at most one in 2.5 seconds.
		Thread.sleep(2500);
		assertTrue(data.getSent() <= sent + 1);
	}

	@Test
	void unresolvableNameIsToldAndTheTabStays() throws Exception {
		// The .invalid domain is reserved and never resolves.
		HostScanPanel scan = open("no-such-host.invalid");
		HopDetailPanel details = scan.getHostPanel().getDetailPanel();
		waitFor(() -> details.findTab(-1) != null);
		TabContent tab = details.findTab(-1);
		// The host tab carries a fixed prefix followed by the address.
		assertEquals("主机 no-such-host.invalid", tab.getTitle());
		// The tab's component is a scroll pane whose view is the log text area.
		JTextArea log = (JTextArea) ((JScrollPane) tab.getComponent()).getViewport().getView();
		waitFor(() -> log.getText().contains("no-such-host.invalid"));
		// the hop table keeps its blank row
		assertEquals(1, scan.hopModel.getRowCount());
		scan.getHostPanel().clearDetailPanel();
	}

	@Test
	void recentAddressIsKeptThenRemoved() throws Exception {
		// Added in memory; the config reloaded from config.properties below shows that the address
		// was also written to disk.
		App.getInstance().getAppConfig().getRecentHosts().addPath("127.0.0.1");
		App.getInstance().refreshMainWindow();
		File file = new File(App.getDataDir(), "config.properties");
		AppConfig restarted = new AppConfig(file);
		restarted.load();
		assertTrue(restarted.getRecentHosts().contains("127.0.0.1"));

		AddressBar[] bar = new AddressBar[1];
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			bar[0] = new AddressBar();
			frame.add(bar[0]);
			frame.pack();
			frame.setVisible(true);
		});
		RecentItem row = bar[0].findItem("127.0.0.1");
		assertNotNull(row);
		// The row's second child holds the remove button as its first component.
		WebButton remove = (WebButton) ((java.awt.Container) row.getComponent(1)).getComponent(0);
		SwingUtilities.invokeAndWait(remove::doClick);
		SwingUtilities.invokeAndWait(frame::dispose);

		// Removal reaches the in-memory config, the file on disk and the bar's own list.
		assertFalse(App.getInstance().getAppConfig().getRecentHosts().contains("127.0.0.1"));
		restarted = new AppConfig(file);
		restarted.load();
		assertFalse(restarted.getRecentHosts().contains("127.0.0.1"));
		assertEquals(null, bar[0].findItem("127.0.0.1"));
	}

	/**
	 * A hop with only its ttl and address set.
	 */
	static TracertNode hop(int ttl, String ip) {
		TracertNode node = new TracertNode();
		node.setTtl(ttl);
		node.setIp(ip);
		return node;
	}

	/** A scanner of the target 127.0.0.9 over the given hops; its panel pings nothing. */
	static TracertScanner scanner(TracertNode... hops) throws Exception {
		// A real scan panel is needed to build the scanner; it is stopped and its detail tabs
		// cleared, so only the hand-made hops matter.
		HostScanPanel scan = open("127.0.0.1");
		scan.stop();
		scan.getHostPanel().clearDetailPanel();
		TracertScanner scanner = new TracertScanner(scan, "127.0.0.9");
		// Set directly so the scanner knows the target's address without resolving it.
		scanner.hostIp = "127.0.0.9";
		// A mutable list, because updating a hop removes entries from it.
		scanner.setNodes(new ArrayList<TracertNode>(List.of(hops)));
		return scanner;
	}

	@Test
	void aHopTrimmedWhileTheScanLoopWalksTheHopsLeavesTheLoopGoing() throws Exception {
		TracertNode first = hop(0, "127.0.0.2"), second = hop(1, "127.0.0.3"), target = hop(2, "127.0.0.9");
		TracertScanner scanner = scanner(first, second, target);
		int walked = 0;
		// The list shrinks from three hops to two inside this loop, yet the loop still visits all
		// three, so trimming does not disturb the walk.
		for (TracertNode node : scanner.getNodes()) {
			// the second hop's ping answers from the target while the loop is at the first hop
			if (node == first) {
				second.setIp("127.0.0.9");
				// Hop 1 now answers from the target, so it is dropped and the target remains.
				scanner.updateHop(1, "127.0.0.9");
			}
			walked++;
		}
		assertEquals(3, walked);
		assertEquals(List.of(first, target), scanner.getNodes());
	}

	@Test
	void aRouteThatShortensDropsEveryHopFromTheOneNowAnsweringAsTheTarget() throws Exception {
		TracertNode first = hop(0, "127.0.0.2"), second = hop(1, "127.0.0.3"), third = hop(2, "127.0.0.4"),
				target = hop(3, "127.0.0.9");
		TracertScanner scanner = scanner(first, second, third, target);
		// the second hop's ping now answers from the target
		second.setIp("127.0.0.9");
		scanner.updateHop(1, "127.0.0.9");
		assertEquals(List.of(first, target), scanner.getNodes());
		// The target takes ttl 1, the place of the hop that now answers as it.
		assertEquals(1, target.getTtl());
	}
}
