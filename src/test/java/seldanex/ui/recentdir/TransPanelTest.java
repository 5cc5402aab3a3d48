/*
 * Drives the transfer panel against a real SFTP session to an in-process test server. Tasks are
 * queued through the application's task manager, and the tests poll until the tasks end. They then
 * read the panel's task list and its cell renderer on the event thread. One server, connected
 * client, temporary local folder and panel are set up once before all tests and closed after them,
 * so the tests locate rows with indexOf rather than fixed positions. It also covers the
 * recent-folders bar and progress values past the int range.
 */
package seldanex.ui.recentdir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;

import seldanex.sftp.SftpClient;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.RecentList;
import seldanex.TestSshServer;
import seldanex.trans.TransTask;

/**
 * The transfer list and the download-folder bar, with transfers over SFTP to an in-process server.
 */
class TransPanelTest {
	static TestSshServer server;
	static ConnectConfig config;
	static SftpClient client;
	static Path local;
	/**
	 * The shared panel under test, built once with an empty callback and true; the recent-folder
	 * test builds its own with false.
	 */
	static TransPanel panel;

	@BeforeAll
	static void start() throws Exception {
		server = TestSshServer.start();
		local = Files.createTempDirectory("local");
		config = server.connection();
		client = new SftpClient();
		client.connect(config, true);
		// Swing components are created on the event thread, and invokeAndWait makes sure panel is
		// assigned before any test runs.
		SwingUtilities.invokeAndWait(() -> panel = new TransPanel(() -> {
		}, true));
	}

	@AfterAll
	static void stop() throws Exception {
		client.close();
		server.stop();
	}

	/**
	 * Polls the condition every 100 ms for at most 100 tries, about 10 seconds. It then runs an
	 * empty task on the event thread so that list updates already posted there are processed
	 * before the final assertion and any later reads. It fails the test if the condition never
	 * held.
	 */
	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
		});
		assertTrue(condition.getAsBoolean());
	}

	/** Queues a download of the remote file into the local folder, as the file manager does. */
	static TransTask download(String name) {
		// The arguments are source folder, target folder, source path and target path, with true
		// here. The upload in the first test passes them the other way round with false.
		TransTask task = new TransTask(client, config, "/", local.toString(), "/" + name, local.resolve(name).toString(), true);
		App.getInstance().getTaskManager().addTask(task);
		return task;
	}

	/** The state text the list shows on the task's row. */
	static String shown(TransTask task) throws Exception {
		// A one-element array carries the text out of the lambda, which can only capture
		// effectively final locals.
		String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			int row = panel.tabWrap.tasks.indexOf(task);
			// prepareRenderer configures the table's renderer for that row as painting would, so
			// stateLabel holds the text the list actually shows for the task.
			TransCellRenderer r = (TransCellRenderer) panel.tabBar.prepareRenderer(panel.tabBar.getCellRenderer(row, 0), row, 0);
			text[0] = r.stateLabel.getText();
		});
		return text[0];
	}

	/**
	 * Replaces the selection with exactly the given rows, one interval per row, so non-adjacent
	 * rows such as first and first + 2 can be selected together.
	 */
	static void select(int... rows) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.tabBar.clearSelection();
			for (int r : rows) {
				panel.tabBar.addRowSelectionInterval(r, r);
			}
		});
	}

	@Test
	void aDownloadAndAnUploadEndDoneInTheList() throws Exception {
		// The server's root folder is the remote "/", so this file is the remote /down.txt that
		// the download reads.
		Files.writeString(server.root().resolve("down.txt"), "down");
		Files.writeString(local.resolve("up.txt"), "up");
		TransTask down = download("down.txt");
		TransTask up = new TransTask(client, config, local.toString(), "/", local.resolve("up.txt").toString(), "/up.txt", false);
		App.getInstance().getTaskManager().addTask(up);
		waitFor(() -> down.isFinished() && up.isFinished());
		// 已完成 means completed; the renderer shows it for a finished transfer in either direction.
		assertEquals("已完成", shown(down));
		assertEquals("已完成", shown(up));
		assertEquals("down", Files.readString(local.resolve("down.txt")));
		assertEquals("up", Files.readString(server.root().resolve("up.txt")));
	}

	@Test
	void deleteRemovesExactlyTheSelectedRows() throws Exception {
		Files.writeString(server.root().resolve("d1.txt"), "1");
		Files.writeString(server.root().resolve("d2.txt"), "2");
		Files.writeString(server.root().resolve("d3.txt"), "3");
		List<TransTask> tasks = List.of(download("d1.txt"), download("d2.txt"), download("d3.txt"));
		// Waits until all three tasks are both listed and finished, so removal does not overlap
		// with the panel still adding or updating rows.
		waitFor(() -> tasks.stream().allMatch(t -> panel.tabWrap.tasks.contains(t) && t.isFinished()));
		int first = panel.tabWrap.tasks.indexOf(tasks.get(0));
		// Rows first and first + 1 hold d1 and d2 when the tasks are listed in the order they were
		// queued; the asserts below then expect only d3 to remain.
		select(first, first + 1);
		SwingUtilities.invokeAndWait(() -> panel.removeSelectedTasks());
		assertFalse(panel.tabWrap.tasks.contains(tasks.get(0)));
		assertFalse(panel.tabWrap.tasks.contains(tasks.get(1)));
		assertTrue(panel.tabWrap.tasks.contains(tasks.get(2)));
	}

	@Test
	void failedTransfersEndInErrorAndRetryRestartsExactlyTheSelected() throws Exception {
		// None of r1 to r3 exists on the server yet, so each download ends in STATE_ERROR, which
		// the list shows as 错误 (error).
		List<TransTask> tasks = List.of(download("r1.txt"), download("r2.txt"), download("r3.txt"));
		waitFor(() -> tasks.stream().allMatch(t -> t.getState() == TransTask.STATE_ERROR));
		assertEquals("错误", shown(tasks.get(0)));
		// Creating the files only now means a restarted download can succeed where the first
		// attempt failed.
		for (String name : List.of("r1.txt", "r2.txt", "r3.txt")) {
			Files.writeString(server.root().resolve(name), name);
		}
		int first = panel.tabWrap.tasks.indexOf(tasks.get(0));
		// Selects r1 and r3 and skips r2, so the test can tell a selected restart from an
		// unselected task.
		select(first, first + 2);
		// On failed tasks, cancelSelectedTasks starts them again: the checks below expect r1 and
		// r3 to finish while r2 keeps its error.
		SwingUtilities.invokeAndWait(() -> panel.cancelSelectedTasks());
		waitFor(() -> tasks.get(0).isFinished() && tasks.get(2).isFinished());
		// r2 was not selected, so it stays in error even though its file now exists.
		assertEquals(TransTask.STATE_ERROR, tasks.get(1).getState());
		assertEquals("已完成", shown(tasks.get(2)));
	}

	@Test
	void recentFoldersArePickedKeptAndRemoved() throws Exception {
		RecentList recent = App.getInstance().getAppConfig().getRecentDirs();
		String a = local.resolve("a").toString();
		String b = local.resolve("b").toString();
		recent.addPath(a);
		recent.addPath(b);
		// A separate panel built with false is placed in a visible frame for this test; the shared
		// panel is not used here.
		JFrame frame = new JFrame();
		TransPanel[] bar = new TransPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			bar[0] = new TransPanel(() -> {
			}, false);
			frame.add(bar[0]);
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
		SwingUtilities.invokeAndWait(() -> {
			Container row = bar[0].findItem(a);
			java.awt.Component label = row.getComponent(0);
			// A left-button release on the row's first child picks the folder. dispatchEvent
			// delivers the event synchronously on the event thread, so the choice is made before
			// the asserts below run.
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(a, App.getInstance().getAppConfig().getDownloadPath());
		// After a is picked, a and b are the first two entries, in that order.
		assertEquals(List.of(a, b), recent.getPaths().subList(0, 2));
		SwingUtilities.invokeAndWait(() -> {
			// The row's second child holds its buttons; clicking the third one removes the folder
			// from the recent list.
			Container buttons = (Container) bar[0].findItem(b).getComponent(1);
			((AbstractButton) buttons.getComponent(2)).doClick();
		});
		assertFalse(recent.contains(b));
		assertTrue(recent.contains(a));
		SwingUtilities.invokeAndWait(() -> {
			// The removed folder's row is gone from the bar, not only from the list.
			assertEquals(null, bar[0].findItem(b));
			frame.dispose();
		});
		// A newly built panel shows a on its active tab, so the chosen download folder is kept in
		// the app config.
		SwingUtilities.invokeAndWait(() -> assertEquals(a, new TransPanel(() -> {
		}, false).activeTab.getText()));
	}

	@Test
	void aTransferPastTwoGigabytesDrawsItsShare() throws Exception {
		// This task is never queued; only its size and counted bytes are set before it is
		// rendered.
		TransTask big = new TransTask(client, config, "/", local.toString(), "/big", local.resolve("big").toString(), true);
		// 3L << 30 is 3,221,225,472 bytes, which is past Integer.MAX_VALUE (2,147,483,647). The 3L
		// << 29 counted next is 1,610,612,736, exactly half of it, so the bar should read 0.5.
		big.setSize(3L << 30);
		big.count(3L << 29);
		SwingUtilities.invokeAndWait(() -> {
			TransCellRenderer r = new TransCellRenderer();
			r.getTableCellRendererComponent(new JTable(1, 1), big, false, false, 0, 0);
			assertEquals(0.5, r.progressBar.getPercentComplete(), 0.01);
		});
	}
}
