package seldanex.ui.monitor;

/**
 * One batch run of the monitor: the joined command line and everything it printed.
 */
public class BatchResult {

	String command;

	String result;

	public void setCommand(String command) {
		this.command = command;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
