package seldanex.ui.speedtest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import seldanex.ConnectConfig;
import seldanex.TestSshServer;

/** The speed-test runner against the test server. */
class TabButtonTest {

	@Test
	void downloadAndUploadReportSpeedsAboveZero() throws Exception {
		TestSshServer server = TestSshServer.start();
		try {
			ConnectConfig c = server.connection();
			for (boolean download : new boolean[] { true, false }) {
				TabButton runner = new TabButton(c, download);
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
}
