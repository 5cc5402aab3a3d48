/*
 * Turns the text of the monitor's remote commands into MonitorSnapshot fields. setTab picks a
 * parser by matching the command string exactly against MonitorCommands constants. The parsers
 * read Linux /proc style text, df style disk rows, ps lines, exe link listings and colon-separated
 * user lines. parseProcesses reads cpuCount and cpuTicks written by parseCpu, and the user,
 * command line and program maps filled by parseUsers, parsePidList and parseExeLinks. Its rows
 * therefore carry only what those had stored by then.
 */
package seldanex.ui.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import seldanex.ui.shell.ShellTableModel;

/**
 * One monitor command and its output. The batch commands run twice, one second apart: the first
 * output is the previous result, so rates come from the difference. setTab parses the output into
 * the monitor data.
 */
public class MonitorCommand {

	/**
	 * Group 1 is the PID, group 2 the link target, which is trimmed when stored.
	 */
	static final Pattern EXE_LINK = Pattern.compile("/proc/(\\d+)/exe -> (.*)");

	/**
	 * A word that starts an environment entry: a shell-style name, '=', then anything.
	 */
	static final Pattern ENV_VAR = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*=.*");

	/** Page size of /proc/PID/stat's resident set count. */
	static final long PAGE_SIZE = 4096;

	String command;

	String result;

	String previousResult;

	public MonitorCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setPreviousResult(String previousResult) {
		this.previousResult = previousResult;
	}

	/** Parses the output into the monitor data; a missing output changes nothing. */
	public void setTab(MonitorSnapshot data) {
		if (result == null) {
			return;
		}
		if (command.equals(MonitorCommands.firstBatchCommand)) {
			parseCpu(data);
		} else if (command.equals(MonitorCommands.secondBatchCommand)) {
			parseMemory(data);
		} else if (command.equals(MonitorCommands.thirdBatchCommand)) {
			parseTraffic(data);
		} else if (command.equals(MonitorCommands.exeFields)) {
			parseProcesses(data);
		} else if (command.equals(MonitorCommands.monitorCommand)) {
			parseDisks(data);
		} else if (command.equals(MonitorCommands.pidFields)) {
			parsePidList(data);
		} else if (command.equals(MonitorCommands.llFields)) {
			parseExeLinks(data);
		} else if (command.equals(MonitorCommands.userFields)) {
			parseUsers(data);
		}
	}

	static long toLong(String s) {
		try {
			// Empty or non-numeric text counts as 0 instead of throwing, so a missing field reads
			// as zero.
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** {all ticks, idle ticks} of the "cpu" line of /proc/stat, or null. */
	static long[] cpuTicks(String text) {
		if (text == null) {
			return null;
		}
		for (String line : text.split("\n")) {
			String[] f = line.trim().split("\\s+");
			// Only the aggregate line; the length check keeps f[4] and f[5] present.
			if (f[0].equals("cpu") && f.length > 5) {
				long all = 0;
				// Sums fields 1 to 8, and idle is idle plus iowait: "cpu 100 0 50 800 50 0 0 0"
				// gives {1000, 850}.
				for (int i = 1; i < f.length && i <= 8; i++) {
					all += toLong(f[i]);
				}
				return new long[] { all, toLong(f[4]) + toLong(f[5]) };
			}
		}
		return null;
	}

	void parseCpu(MonitorSnapshot data) {
		int cores = 0;
		for (String line : result.split("\n")) {
			// Counts per-core lines such as cpu0; the aggregate line has no digit, and at least
			// one core is assumed.
			if (line.matches("cpu\\d+\\s.*")) {
				cores++;
			}
		}
		data.cpuCount = Math.max(1, cores);
		long[] now = cpuTicks(result);
		long[] before = cpuTicks(previousResult);
		// Without both samples, or if the total did not grow, the previous usage is kept.
		if (now != null && before != null && now[0] > before[0]) {
			long all = now[0] - before[0];
			data.cpuTicks = all;
			// Example: 1000 ticks passed, 850 of them idle, so usage is 15%.
			data.cpuUsage = 100f * (all - (now[1] - before[1])) / all;
		}
	}

	void parseMemory(MonitorSnapshot data) {
		HashMap<String, Long> values = new HashMap<String, Long>();
		for (String line : result.split("\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				// kB values become bytes: "MemTotal: 8000000 kB" stores 8192000000; lines without
				// a colon are skipped.
				values.put(line.substring(0, colon), toLong(line.substring(colon + 1).replace("kB", "")) * 1024);
			}
		}
		long total = value(values, "MemTotal");
		Long available = values.get("MemAvailable");
		if (available == null) {
			available = value(values, "MemFree") + value(values, "Buffers") + value(values, "Cached");
		}
		data.memoryTotal = total;
		data.memoryUsed = total - available;
		data.swapTotal = value(values, "SwapTotal");
		data.swapUsed = data.swapTotal - value(values, "SwapFree");
	}

	static long value(HashMap<String, Long> values, String key) {
		Long v = values.get(key);
		return v == null ? 0 : v;
	}

	/** {received, sent} bytes of all interfaces but loopback, or null. */
	static long[] traffic(String text) {
		if (text == null) {
			return null;
		}
		long rx = 0, tx = 0;
		for (String line : text.split("\n")) {
			int colon = line.indexOf(':');
			// Header lines without a colon and the loopback interface are skipped.
			if (colon < 0 || line.substring(0, colon).trim().equals("lo")) {
				continue;
			}
			String[] f = line.substring(colon + 1).trim().split("\\s+");
			// After the colon, field 0 is received bytes and field 8 transmitted bytes.
			if (f.length > 8) {
				rx += toLong(f[0]);
				tx += toLong(f[8]);
			}
		}
		return new long[] { rx, tx };
	}

	void parseTraffic(MonitorSnapshot data) {
		long[] now = traffic(result);
		long[] before = traffic(previousResult);
		data.totalReceived = now[0];
		data.totalSent = now[1];
		if (before != null) {
			// addSpeed takes sent before received; a counter that went backwards gives 0 rather
			// than a negative rate.
			data.addSpeed(Math.max(0, now[1] - before[1]), Math.max(0, now[0] - before[0]));
		}
	}

	/** pid -> {cpu ticks, resident pages} from /proc/PID/stat lines; names go into names. */
	static HashMap<Integer, long[]> processTicks(String text, HashMap<Integer, String> names, HashMap<Integer, Integer> uids) {
		HashMap<Integer, long[]> ticks = new HashMap<Integer, long[]>();
		if (text == null) {
			return ticks;
		}
		for (String line : text.split("\n")) {
			if (line.startsWith("/proc/")) {
				// grep -H ^Uid: /proc/PID/status: "/proc/12/status:Uid:\t1000\t..."
				String[] f = line.split("[/:\\s]+");
				if (uids != null && f.length > 5) {
					uids.put((int) toLong(f[2]), (int) toLong(f[5]));
				}
				continue;
			}
			int open = line.indexOf(" (");
			// The name may hold spaces or parentheses, so it ends at the last ')'.
			int close = line.lastIndexOf(')');
			if (open < 0 || close < open) {
				continue;
			}
			String[] f = line.substring(close + 1).trim().split("\\s+");
			if (f.length < 22) {
				continue;
			}
			int pid = (int) toLong(line.substring(0, open));
			// after the name: state(0) ... utime(11) stime(12) ... rss(21)
			ticks.put(pid, new long[] { toLong(f[11]) + toLong(f[12]), toLong(f[21]) });
			if (names != null) {
				names.put(pid, line.substring(open + 2, close));
			}
		}
		return ticks;
	}

	void parseProcesses(MonitorSnapshot data) {
		HashMap<Integer, String> names = new HashMap<Integer, String>();
		HashMap<Integer, Integer> uids = new HashMap<Integer, Integer>();
		HashMap<Integer, long[]> now = processTicks(result, names, uids);
		HashMap<Integer, long[]> before = processTicks(previousResult, null, null);
		ArrayList<ProcessRow> list = new ArrayList<ProcessRow>();
		for (Integer pid : now.keySet()) {
			ProcessRow row = new ProcessRow(pid);
			long[] t = now.get(pid);
			long[] b = before.get(pid);
			// Ticks are summed over all cores, so the cpuCount factor gives percent of one core:
			// 50 ticks of 1000 on 4 cores is 20%. A process absent from the previous sample keeps
			// its initial cpu value.
			if (b != null && data.cpuTicks > 0) {
				row.cpu = 100f * (t[0] - b[0]) * data.cpuCount / data.cpuTicks;
			}
			row.memory = t[1] * PAGE_SIZE;
			row.name = names.get(pid);
			Integer uid = uids.get(pid);
			if (uid != null) {
				String user = data.userMap.get(uid);
				// A UID with no known name is shown as its number.
				row.user = user != null ? user : String.valueOf(uid);
			}
			String commandLine = data.valueMap.get(pid);
			// The short name stands in until a full command line has been read.
			row.command = commandLine != null ? commandLine : row.name;
			String exe = data.exePathMap.get(pid);
			row.exePath = exe != null ? exe : "";
			list.add(row);
		}
		data.setProcessList(list);
	}

	void parseDisks(MonitorSnapshot data) {
		ArrayList<ShellTableModel.Entry> disks = new ArrayList<ShellTableModel.Entry>();
		for (String line : result.split("\n")) {
			// Filesystem 1024-blocks Used Available Capacity Mounted-on
			String[] f = line.trim().split("\\s+", 6);
			// The limit of 6 keeps a mount point with spaces whole. The header and zero-size
			// filesystems are skipped, and 1024-byte blocks become bytes.
			if (f.length == 6 && f[1].matches("\\d+") && toLong(f[1]) > 0) {
				disks.add(new ShellTableModel.Entry(f[5], toLong(f[1]) * 1024, toLong(f[2]) * 1024, toLong(f[3]) * 1024));
			}
		}
		// The list is replaced in one assignment under the snapshot's lock.
		synchronized (data) {
			data.disks = disks;
		}
	}

	/**
	 * ps -HewO lstart ex: PID, start time (5 words), state, terminal, time, then the command line
	 * followed by the environment (NAME=value ...).
	 */
	void parsePidList(MonitorSnapshot data) {
		for (String line : result.split("\n")) {
			String[] f = line.trim().split("\\s+");
			// PID, five start-time words, state, terminal and time fill indexes 0 to 8, so the
			// command starts at f[9].
			if (f.length < 10 || !f[0].matches("\\d+")) {
				continue;
			}
			int pid = Integer.parseInt(f[0]);
			StringBuilder commandLine = new StringBuilder(f[9]);
			HashMap<String, String> env = new HashMap<String, String>();
			String var = null;
			// Words before the first NAME=value belong to the command line. Later words without
			// '=' continue the last variable's value, joined by single spaces.
			for (int i = 10; i < f.length; i++) {
				if (ENV_VAR.matcher(f[i]).matches()) {
					int eq = f[i].indexOf('=');
					var = f[i].substring(0, eq);
					env.put(var, f[i].substring(eq + 1));
				} else if (var != null) {
					env.put(var, env.get(var) + " " + f[i]);
				} else {
					commandLine.append(' ').append(f[i]);
				}
			}
			data.valueMap.put(pid, commandLine.toString());
			data.envMap.put(pid, env);
			ProcessDetail node = data.taskInfoTable.get(pid);
			// A process whose detail is open gets the new environment and command too.
			if (node != null) {
				node.setEnv(env);
				node.setCommand(commandLine.toString());
			}
		}
	}

	void parseExeLinks(MonitorSnapshot data) {
		Matcher m = EXE_LINK.matcher(result);
		while (m.find()) {
			data.exePathMap.put(Integer.valueOf(m.group(1)), m.group(2).trim());
		}
	}

	void parseUsers(MonitorSnapshot data) {
		for (String line : result.split("\n")) {
			String[] f = line.split(":");
			// Field 2 is the numeric UID, field 0 the name.
			if (f.length > 2 && f[2].matches("\\d+")) {
				data.userMap.put(Integer.valueOf(f[2]), f[0]);
			}
		}
	}
}
