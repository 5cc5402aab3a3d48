/*
 * Runs the server monitor against a live shell on the test SSH server, which is this machine.
 * Setup connects a terminal, attaches a MonitorScanner to it and starts monitoring; the tests poll
 * the active snapshot, whose figures arrive as rounds complete. Processes the tests start
 * themselves are found by pid and told apart by their sleep arguments. The last test starts its
 * own server with a root-style prompt and checks that the top command returns in time.
 */
package seldanex.ui.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jediterm.ssh.jsch.JSchShellTtyConnector;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.settings.DefaultTabbedSettingsProvider;

import seldanex.AppTheme;
import seldanex.ConnectConfig;
import seldanex.TestSshServer;
import seldanex.ui.hostview.HostView;

/** The server monitor of a connected terminal, against the test server (this machine). */
class MonitorScannerTest {

	static TestSshServer server;
	static JediTermWidget widget;
	static MonitorScanner scanner;

	/**
	 * Polls up to 150 times, 100 ms apart, without asserting; callers check the result afterwards.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	@BeforeAll
	static void connect() throws Exception {
		server = TestSshServer.start();
		ConnectConfig c = server.connection();
		widget = new JediTermWidget(new DefaultTabbedSettingsProvider());
		widget.setConnectConfig_cache(c);
		widget.createTerminalSession(new JSchShellTtyConnector(c.getHost(), c.getPort(), c.getUser(), c.getPassword(), c)).start(-1);
		// The scanner is built only once the terminal is connected.
		waitFor(() -> widget.getTtyConnector().isConnected());
		scanner = new MonitorScanner(widget);
		// The widget is given its scanner before monitoring starts.
		widget.setMonitorScanner(scanner);
		scanner.startMonitors();
	}

	@AfterAll
	static void close() throws Exception {
		// Monitoring stops before the server does.
		scanner.stopMonitoring();
		server.stop();
	}

	@Test
	void snapshotHasCpuMemoryTrafficAndDisks() throws Exception {
		MonitorSnapshot data = scanner.getActiveTab();
		// Waits for at least one traffic sample and a non-empty process list before reading the
		// rest.
		waitFor(() -> data.getDownloadHistory().size() > 0 && !data.getProcessList().isEmpty());
		assertTrue(data.getCpuUsage() >= 0 && data.getCpuUsage() <= 100);
		assertTrue(data.getMemoryTotal() > 0 && data.getMemoryUsed() > 0);
		// Upload and download histories grow together, one sample each per round.
		assertEquals(data.getUploadHistory().size(), data.getDownloadHistory().size());
		assertFalse(data.getDownloadHistory().isEmpty());
		assertTrue(data.getTotalReceived() >= 0);
		assertFalse(data.getDisks().isEmpty());
		assertTrue(data.lastUpdate > 0);
	}

	@Test
	void processTableListsThisJvmWithItsPid() throws Exception {
		// The test's own JVM, which the monitor should list.
		long pid = ProcessHandle.current().pid();
		waitFor(() -> scanner.getActiveTab().getProcessList().stream().anyMatch(p -> p.getPid() == pid));
		HostView[] view = new HostView[1];
		SwingUtilities.invokeAndWait(() -> {
			// The look and feel is set before the view is built.
			AppTheme.initLookAndFeel();
			view[0] = new HostView("127.0.0.1", widget);
		});
		// The view's model lists the same process rows; get fails if the JVM is missing.
		ProcessRow row = view[0].getModel().getNodes().stream().filter(p -> p.getPid() == pid).findFirst().get();
		assertEquals("java", row.getProcessName());
		// The server runs on this machine, so the JVM's owner is the current user.
		assertEquals(System.getProperty("user.name"), row.getName());
		assertTrue(row.getSize() > 0);
	}

	@Test
	void detailOfAProcessStartedLaterHasItsCommandLineAndProgram() throws Exception {
		// Each test sleeps for a different number of seconds, so its process has its own command
		// line.
		Process sleep = new ProcessBuilder("sleep", "301").start();
		waitFor(() -> scanner.getActiveTab().getProcessList().stream().anyMatch(p -> p.getPid() == sleep.pid()));
		ProcessRow row = scanner.getActiveTab().getProcessList().stream().filter(p -> p.getPid() == sleep.pid()).findFirst().get();
		SwingUtilities.invokeAndWait(() -> {
			AppTheme.initLookAndFeel();
			// Opening the detail makes the monitor read this process's program and command line.
			new HostView("127.0.0.1", widget).openDetail(row);
		});
		waitFor(() -> scanner.getActiveTab().getTaskInfoTable().get(row.getPid()).getPath().endsWith("/sleep"));
		assertTrue(scanner.getActiveTab().getTaskInfoTable().get(row.getPid()).getPath().endsWith("/sleep"));
		// The command is the full command line, with its argument.
		assertEquals("sleep 301", scanner.getActiveTab().getTaskInfoTable().get(row.getPid()).getCommand());
		sleep.destroy();
	}

	@Test
	void processTableShowsTheCommandLineAndProgramOfAProcessStartedLater() throws Exception {
		// after the monitor has read every command line and program file once
		waitFor(() -> !scanner.getActiveTab().getValueMap().isEmpty() && !scanner.getActiveTab().getExePathMap().isEmpty());
		// Started after the first full read, so the table must pick up a new process's details on
		// a later round.
		Process sleep = new ProcessBuilder("sleep", "302").start();
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			AppTheme.initLookAndFeel();
			frame.add(new HostView("127.0.0.1", widget));
			frame.setSize(600, 400);
			frame.setVisible(true);
		});
		HostView view = (HostView) frame.getContentPane().getComponent(0);
		// The row must show the full command line and a program path ending in /sleep.
		BooleanSupplier shown = () -> view.getModel().getNodes().stream().anyMatch(p -> p.getPid() == sleep.pid()
				&& p.getCommand().equals("sleep 302") && p.getPath().endsWith("/sleep"));
		waitFor(shown);
		assertTrue(shown.getAsBoolean());
		SwingUtilities.invokeAndWait(frame::dispose);
		sleep.destroy();
	}

	@Test
	void killEndsTheProcess() throws Exception {
		Process sleep = new ProcessBuilder("sleep", "300").start();
		// The pid is narrowed to int for killProcess; waitFor returns true only if the process
		// ended within 10 seconds.
		scanner.killProcess((int) sleep.pid());
		assertTrue(sleep.waitFor(10, TimeUnit.SECONDS));
	}

	@Test
	void topCommandRunsOnceAndTheShellLogsOut() throws Exception {
		// a shell whose prompt ends as a root prompt does: "[test@host ~]# "
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((user, password, session) -> true);
		// script runs the shell under a pseudo-terminal, discarding its transcript to /dev/null,
		// so sh starts interactive with the root-style prompt.
		sshd.setShellFactory(new ProcessShellFactory("script -qfc \"PS1='[test@host ~]# ' /bin/sh -i\" /dev/null", "script", "-qfc", "PS1='[test@host ~]# ' /bin/sh -i", "/dev/null"));
		sshd.start();
		try {
			ConnectConfig c = server.connection();
			// Reuses the test server's credentials but points at this server's port; its
			// authenticator accepts any password.
			c.setPort(sshd.getPort());
			JediTermWidget w = new JediTermWidget(new DefaultTabbedSettingsProvider());
			w.setConnectConfig_cache(c);
			w.createTerminalSession(new JSchShellTtyConnector(c.getHost(), c.getPort(), c.getUser(), c.getPassword(), c)).start(-1);
			waitFor(() -> w.getTtyConnector().isConnected());
			MonitorScanner top = new MonitorScanner(w);
			// The call must return within 30 seconds; a preemptive timeout aborts it otherwise.
			assertTimeoutPreemptively(Duration.ofSeconds(30), top::runTopCommand);
		} finally {
			// Stops the extra server immediately.
			sshd.stop(true);
		}
	}
}
