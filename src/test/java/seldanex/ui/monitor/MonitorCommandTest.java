/*
 * Feeds fixed command output to the monitor parsers and reads back the snapshot they fill. parse
 * sets the earlier round's output and the current one, then setTab writes the parsed figures into
 * the given snapshot, so rates come from the difference between the two rounds. The last test runs
 * a whole separator-delimited batch through MonitorScanner.handleBatch, where one command printed
 * nothing.
 */
package seldanex.ui.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.settings.DefaultTabbedSettingsProvider;

import seldanex.ConnectConfig;

/** The monitor parsers on fixed command output. */
class MonitorCommandTest {

	/**
	 * Returns the same snapshot it was given, so calls can be chained on one snapshot.
	 */
	static MonitorSnapshot parse(String command, String before, String now, MonitorSnapshot data) {
		MonitorCommand m = new MonitorCommand(command);
		m.setPreviousResult(before);
		m.setResult(now);
		m.setTab(data);
		return data;
	}

	@Test
	void memoryWithoutMemAvailableCountsFreeBuffersAndCached() {
		MonitorSnapshot data = parse(MonitorCommands.secondBatchCommand, null,
				"MemTotal: 1000 kB\nMemFree: 100 kB\nBuffers: 50 kB\nCached: 250 kB\nSwapTotal: 200 kB\nSwapFree: 150 kB\n",
				new MonitorSnapshot());
		// Figures in kB are stored in bytes, ×1024.
		assertEquals(1000 * 1024, data.getMemoryTotal());
		// Without MemAvailable, used = total − free − buffers − cached = 1000 − 100 − 50 − 250 =
		// 600 kB.
		assertEquals(600 * 1024, data.getMemoryUsed());
		// Swap used = 200 − 150 = 50 kB.
		assertEquals(50 * 1024, data.getSwapUsed());
	}

	@Test
	void cpuTrafficAndProcessRatesComeFromTheTwoRounds() {
		MonitorSnapshot data = new MonitorSnapshot();
		parse(MonitorCommands.firstBatchCommand, "cpu  100 0 100 800 0 0 0 0\ncpu0 1\ncpu1 1\n",
				"cpu  150 0 150 900 0 0 0 0\ncpu0 1\ncpu1 1\n", data);
		// Between rounds user and system each rise by 50 and idle by 100, so 100 busy ticks out of
		// 200 give 50%.
		assertEquals(50f, data.getCpuUsage(), 0.01);
		parse(MonitorCommands.thirdBatchCommand,
				"    lo: 999 0 0 0 0 0 0 0 999 0 0 0 0 0 0 0\n  eth0: 1000 0 0 0 0 0 0 0 500 0 0 0 0 0 0 0\n",
				"    lo: 5999 0 0 0 0 0 0 0 5999 0 0 0 0 0 0 0\n  eth0: 3000 0 0 0 0 0 0 0 600 0 0 0 0 0 0 0\n", data);
		// lo is left out; eth0 received 3000 − 1000 = 2000 and sent 600 − 500 = 100.
		assertEquals(2000, data.getDownloadSpeed());
		assertEquals(100, data.getUploadSpeed());
		// Fields after the name in /proc/<pid>/stat: %d fills the utime position and 3 the
		// resident page count.
		String stat = "0 0 0 0 0 0 0 0 0 0 0 %d 0 0 0 0 0 0 0 0 0 3 0\n";
		// a process that is new in the second round has no CPU figure yet
		parse(MonitorCommands.exeFields, "7 (a b) " + String.format(stat, 10),
				"7 (a b) " + String.format(stat, 60) + "8 (new) " + String.format(stat, 5)
						+ "/proc/7/status:Uid:\t0\t0\t0\t0\n", data);
		ArrayList<ProcessRow> list = data.getProcessList();
		assertEquals(7, list.get(0).getPid());
		// A name with a space inside the parentheses is kept whole.
		assertEquals("a b", list.get(0).getProcessName());
		// Its utime rose from 10 to 60, which comes out as a rate of 50.
		assertEquals(50f, list.get(0).getRate(), 0.01);
		// Three resident pages of 4096 bytes.
		assertEquals(3 * 4096, list.get(0).getSize());
		// The user comes from the Uid line of the status output.
		assertEquals("0", list.get(0).getName());
		assertEquals(0f, list.get(1).getRate(), 0.01);
	}

	@Test
	void psEnvironmentIsSplitFromTheCommandLine() {
		MonitorSnapshot data = parse(MonitorCommands.pidFields, null,
				"  PID STARTED S TTY TIME COMMAND\n 42 Fri Dec 18 13:15:54 2026 S ? 00:00:00 /bin/app -x 1 HOME=/root PWD=/srv/my dir\n",
				new MonitorSnapshot());
		// The command line stops at the first NAME=value word; the rest become environment
		// entries, and a value may contain spaces, as PWD does.
		assertEquals("/bin/app -x 1", data.getValueMap().get(42));
		assertEquals("/srv/my dir", data.getEnvMap().get(42).get("PWD"));
		assertEquals("/root", data.getEnvMap().get(42).get("HOME"));
	}

	@Test
	void anEmptyCommandOutputLeavesTheOthersParsed() {
		// The scanner is built on a widget that has a cached connection config.
		JediTermWidget widget = new JediTermWidget(new DefaultTabbedSettingsProvider());
		ConnectConfig config = new ConnectConfig();
		config.setHost("127.0.0.1");
		widget.setConnectConfig_cache(config);
		MonitorScanner scanner = new MonitorScanner(widget);
		ArrayList<MonitorCommand> commands = new ArrayList<MonitorCommand>();
		commands.add(new MonitorCommand(MonitorCommands.monitorCommand));
		commands.add(new MonitorCommand(MonitorCommands.secondBatchCommand));
		// The scanner's separator, on a line of its own, divides the outputs in the batch.
		String sep = scanner.leftPanel + "\n";
		BatchResult batch = new BatchResult();
		// df printed nothing in either round
		batch.setResult(sep + "MemTotal: 10 kB\n" + sep + sep + "MemTotal: 20 kB\nMemAvailable: 5 kB\n" + sep);
		scanner.handleBatch(batch, commands);
		assertTrue(scanner.getActiveTab().getDisks().isEmpty());
		// Memory comes from the later output: 20 − 5 = 15 kB used, even though the other command's
		// output was empty.
		assertEquals(15 * 1024, scanner.getActiveTab().getMemoryUsed());
	}
}
