package seldanex.ui.monitor;

import java.util.HashMap;

/**
 * The details of one process shown in its own tab of the process manager: command line, program
 * file and environment. The scanner refreshes them while the tab is open.
 */
public class ProcessDetail {

	ProcessRow process;

	MonitorSnapshot host;

	String command = "";

	String exePath = "";

	HashMap<String, String> env = new HashMap<String, String>();

	public ProcessDetail(ProcessRow process, MonitorSnapshot host) {
		this.process = process;
		this.host = host;
		this.command = process.getCommand();
		this.exePath = process.getPath();
	}

	public int getPid() {
		return process.getPid();
	}

	public ProcessRow getProcess() {
		return process;
	}

	public MonitorSnapshot getHost() {
		return host;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	/** The program file. */
	public String getPath() {
		return exePath;
	}

	public void setExePath(String exePath) {
		this.exePath = exePath;
	}

	public HashMap<String, String> getEnv() {
		return env;
	}

	public void setEnv(HashMap<String, String> env) {
		this.env = env;
	}
}
