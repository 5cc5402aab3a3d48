package seldanex.ui.monitor;

/**
 * The monitor of a monitor widget's shell: it follows the scanner of the terminal the monitor
 * widget belongs to.
 */
public class MonitorShellScanner {

	TabPopupMenu scanner;

	public void start(TabPopupMenu scanner) {
		this.scanner = scanner;
	}

	public void stop() {
		scanner = null;
	}
}
