package seldanex.ui.monitor;

/**
 * The monitor of a monitor widget's shell: it follows the scanner of the terminal the monitor
 * widget belongs to.
 */
public class MonitorShellScanner {

	MonitorScanner scanner;

	public void start(MonitorScanner scanner) {
		this.scanner = scanner;
	}

	public void stop() {
		scanner = null;
	}
}
