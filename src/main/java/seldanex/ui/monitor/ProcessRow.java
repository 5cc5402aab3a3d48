package seldanex.ui.monitor;

/**
 * One process as the monitor last saw it: a row of the side list and of the process table.
 */
public class ProcessRow {

	int pid;

	String user = "";

	long memory;

	float cpu;

	String name = "";

	String command = "";

	String exePath = "";

	int rowIndex;

	public ProcessRow(int pid) {
		this.pid = pid;
	}

	public int getPid() {
		return pid;
	}

	/** The user the process runs as. */
	public String getName() {
		return user;
	}

	/** Resident memory in bytes. */
	public long getSize() {
		return memory;
	}

	/** CPU use in percent of one core over the last second. */
	public float getRate() {
		return cpu;
	}

	public String getProcessName() {
		return name;
	}

	/** The name and the command line, as the process table shows them. */
	public String getLabel() {
		return name + " ┋ " + command;
	}

	public String getCommand() {
		return command;
	}

	/** The program file. */
	public String getPath() {
		return exePath;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

}
