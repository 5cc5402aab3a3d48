package seldanex.ui.speedtest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import seldanex.ConnectConfig;
import seldanex.TestSshServer;
import seldanex.ui.monitor.MonitorSnapshot;

/** The speed-test runner against the test server. */
class SpeedTesterTest {

	@Test
	void downloadAndUploadReportSpeedsAboveZero() throws Exception {
		TestSshServer server = TestSshServer.start();
		try {
			ConnectConfig c = server.connection();
			for (boolean download : new boolean[] { true, false }) {
				SpeedTester runner = new SpeedTester(c, download);
				// the first sample ends the test
				runner.bind(event -> runner.stop());
				runner.start();
				long speed = download ? runner.data().getDownloadHistory().get(0) : runner.data().getUploadHistory().get(0);
				assertTrue(speed > 0);
			}
		} finally {
			server.stop();
		}
	}

	@Test
	void chartDrawsTheNewestSpeedsThatFitItsWidth() {
		MonitorSnapshot data = new MonitorSnapshot();
		// early peaks, then more samples of a lower speed than the 300 px chart holds
		for (int i = 0; i < 30; i++) {
			data.addSpeed(0, i < 17 ? 1000 : 100);
		}
		SpeedTestChart chart = new SpeedTestChart(true);
		chart.setSize(300, 90);
		chart.setMonitorData(data);
		BufferedImage image = new BufferedImage(300, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 90);
		chart.paint(g);
		// the green download line crosses the column near the right edge
		boolean drawn = false;
		for (int y = 0; y < 90; y++) {
			Color c = new Color(image.getRGB(280, y));
			drawn |= c.getGreen() - c.getRed() > 30;
		}
		assertTrue(drawn);
	}
}
