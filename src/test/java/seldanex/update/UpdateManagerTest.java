/*
 * Runs the update check against a local HTTP server that serves a properties body, found through
 * the seldanex.update.url system property. A newer version starts a download, the same version
 * does not, and an unreachable address gives an error message. It also checks that the update
 * dialog's status changes run on the event thread. Each check is started and polled until it
 * stops, and any server is stopped after each test.
 */
package seldanex.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class UpdateManagerTest {

	HttpServer server;

	UpdateManager check(String answer) throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update.properties", ex -> {
			byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
			// The encoded body's byte length is sent as the content length, so the body is encoded
			// before the headers go out.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// The property is global to the JVM and stays set after the test, so every test sets its
		// own URL before creating a manager.
		System.setProperty("seldanex.update.url",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/update.properties");
		return waitFor(new UpdateManager());
	}

	/**
	 * Starts the check, then polls every 50 ms, at most 100 times (about 5 seconds), and fails if
	 * the check is still running.
	 */
	UpdateManager waitFor(UpdateManager um) throws InterruptedException {
		um.startChecking();
		for (int i = 0; i < 100 && um.isChecking(); i++) {
			Thread.sleep(50);
		}
		assertFalse(um.isChecking());
		return um;
	}

	@AfterEach
	void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	void newerVersionIsReported() throws Exception {
		// CURRENT_VERSION + 1 is newer than the running version, so the check reports that version
		// and isDownloading turns true.
		UpdateManager um = check("version=" + (UpdateManager.CURRENT_VERSION + 1) + "\nurl=http://127.0.0.1/new.jar\n");
		assertNull(um.getErrorMessage());
		assertTrue(um.isDownloading());
		assertEquals(UpdateManager.CURRENT_VERSION + 1, um.getUpdateInfo().getVersion());
	}

	@Test
	void sameVersionIsUpToDate() throws Exception {
		UpdateManager um = check("version=" + UpdateManager.CURRENT_VERSION + "\nurl=http://127.0.0.1/new.jar\n");
		assertNull(um.getErrorMessage());
		assertFalse(um.isDownloading());
	}

	@Test
	void unreachableServerIsAnError() throws Exception {
		int port;
		// Binding port 0 and closing the socket again yields a port with nothing listening on it,
		// so the connection is refused.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("seldanex.update.url", "http://127.0.0.1:" + port + "/update.properties");
		UpdateManager um = waitFor(new UpdateManager());
		assertNotNull(um.getErrorMessage());
		assertFalse(um.isDownloading());
	}

	@Test
	void theDialogsStatusIsUpdatedOnTheEventThread() throws Exception {
		System.setProperty("seldanex.update.url", "http://127.0.0.1:1/update.properties");
		List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
		// The anonymous subclass records, for every updateStatus call, whether it ran on the event
		// dispatch thread; the dialog itself is built on that thread.
		SwingUtilities.invokeAndWait(() -> new UpdateDialog(null) {
			@Override
			void updateStatus() {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
				super.updateStatus();
			}
		});
		// A fixed one-second wait gives the background check time to end. More than one recorded
		// call means the status changed after the first call, and none of the calls may be off the
		// event thread.
		Thread.sleep(1000);
		assertTrue(onEventThread.size() > 1);
		assertFalse(onEventThread.contains(false), "status updated off the event thread");
	}
}
