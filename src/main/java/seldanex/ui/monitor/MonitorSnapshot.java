package seldanex.ui.monitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.telveto.IcmpPingResponse;

import seldanex.ui.monitor.process.ProcessSort;
import seldanex.ui.shell.ShellTableModel;

/**
 * The monitor data of one server, as its scanner last read it: CPU, memory, swap, network speed and
 * history, processes, disks and the ping time.
 */
public class MonitorSnapshot {

	/** At most this many speed samples are kept for the traffic chart. */
	static final int HISTORY_SIZE = 600;

	/** True once the side panel has shown this data. */
	public boolean stale;

	public long lastUpdate;

	MonitorScanner owner;

	String hostName;

	String prefix;

	IcmpPingResponse pingResponse;

	float cpuUsage;

	int cpuCount = 1;

	/** CPU time, in ticks of all cores, that passed between the two rounds of the last batch. */
	long cpuTicks;

	long memoryTotal, memoryUsed, swapTotal, swapUsed;

	long uploadSpeed, downloadSpeed;

	long totalSent, totalReceived, totalUpload, totalDownload;

	ArrayList<Long> uploadHistory = new ArrayList<Long>();

	ArrayList<Long> downloadHistory = new ArrayList<Long>();

	ArrayList<ProcessRow> processList = new ArrayList<ProcessRow>();

	ProcessSort sortSetting = new ProcessSort();

	HashMap<Integer, ProcessDetail> taskInfoTable = new HashMap<Integer, ProcessDetail>();

	HashMap<Integer, String> exePathMap = new HashMap<Integer, String>();

	/** The command line of each process. */
	HashMap<Integer, String> valueMap = new HashMap<Integer, String>();

	HashMap<Integer, HashMap<String, String>> envMap = new HashMap<Integer, HashMap<String, String>>();

	HashMap<Integer, String> userMap = new HashMap<Integer, String>();

	ArrayList<ShellTableModel.Entry> disks = new ArrayList<ShellTableModel.Entry>();

	public void setOwner(MonitorScanner owner) {
		this.owner = owner;
	}

	public MonitorScanner getOwner() {
		return owner;
	}

	/** The server's host name. */
	public void setCommand(String hostName) {
		this.hostName = hostName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/** The snapshot holds data only: nothing to release when its scanner stops. */
	public void stop() {
	}

	public void setPingResponse(IcmpPingResponse pingResponse) {
		this.pingResponse = pingResponse;
	}

	public IcmpPingResponse getPingResponse() {
		return pingResponse;
	}

	public float getCpuUsage() {
		return cpuUsage;
	}

	public long getMemoryTotal() {
		return memoryTotal;
	}

	public long getMemoryUsed() {
		return memoryUsed;
	}

	public long getSwapTotal() {
		return swapTotal;
	}

	public long getSwapUsed() {
		return swapUsed;
	}

	public long getUploadSpeed() {
		return uploadSpeed;
	}

	public long getDownloadSpeed() {
		return downloadSpeed;
	}

	/** Bytes sent since the monitor started or was reset. */
	public long getTotalUpload() {
		return totalUpload;
	}

	/** Bytes received since the monitor started or was reset. */
	public long getTotalDownload() {
		return totalDownload;
	}

	/** Bytes the interfaces sent since the server started. */
	public long getTotalSent() {
		return totalSent;
	}

	/** Bytes the interfaces received since the server started. */
	public long getTotalReceived() {
		return totalReceived;
	}

	public synchronized ArrayList<Long> getUploadHistory() {
		return new ArrayList<Long>(uploadHistory);
	}

	public synchronized ArrayList<Long> getDownloadHistory() {
		return new ArrayList<Long>(downloadHistory);
	}

	public synchronized void addSpeed(long upload, long download) {
		uploadSpeed = upload;
		downloadSpeed = download;
		totalUpload += upload;
		totalDownload += download;
		uploadHistory.add(upload);
		downloadHistory.add(download);
		if (uploadHistory.size() > HISTORY_SIZE) {
			uploadHistory.remove(0);
			downloadHistory.remove(0);
		}
	}

	/** Clears the traffic totals and the chart. */
	public synchronized void reset() {
		totalUpload = 0;
		totalDownload = 0;
		uploadHistory.clear();
		downloadHistory.clear();
	}

	/** The processes, sorted by the chosen sort: memory or CPU, the largest first. */
	public synchronized ArrayList<ProcessRow> getProcessList() {
		ArrayList<ProcessRow> list = new ArrayList<ProcessRow>(processList);
		final boolean byMemory = sortSetting.getSortType() == ProcessSort.MEMORY;
		Collections.sort(list, new Comparator<ProcessRow>() {
			@Override
			public int compare(ProcessRow a, ProcessRow b) {
				return byMemory ? Long.compare(b.memory, a.memory) : Float.compare(b.cpu, a.cpu);
			}
		});
		return list;
	}

	synchronized void setProcessList(ArrayList<ProcessRow> processList) {
		this.processList = processList;
	}

	public ProcessSort getSortSetting() {
		return sortSetting;
	}

	/** The processes whose details are open in the process manager, by PID. */
	public HashMap<Integer, ProcessDetail> getTaskInfoTable() {
		return taskInfoTable;
	}

	public HashMap<Integer, String> getExePathMap() {
		return exePathMap;
	}

	public HashMap<Integer, String> getValueMap() {
		return valueMap;
	}

	public HashMap<Integer, HashMap<String, String>> getEnvMap() {
		return envMap;
	}

	public synchronized ArrayList<ShellTableModel.Entry> getDisks() {
		return new ArrayList<ShellTableModel.Entry>(disks);
	}
}
