package seldanex.ui;

import com.jediterm.terminal.ui.JediTermWidget;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.Timer;

import seldanex.ui.filetree2.RemoteFilePanel;

/**
 * The per-terminal bottom panel: the file manager of the terminal's connection. It lists the
 * folder the shell is in and follows the shell when it changes folder.
 */
public class ShellDetailPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	JediTermWidget terminalWidget;
	RemoteFilePanel remoteFilePanel = new RemoteFilePanel();
	/** The shell's folder last seen. */
	String shellPath;
	Timer followTimer = new Timer(1000, e -> followShell());

	public ShellDetailPanel(JediTermWidget terminalWidget) {
		this.terminalWidget = terminalWidget;
		setOpaque(false);
		setLayout(new BorderLayout());
		remoteFilePanel.setTerminalWidget(terminalWidget);
		remoteFilePanel.setShellDetailPanel(this);
		add(remoteFilePanel, BorderLayout.CENTER);
		followTimer.start();
	}

	/** Once the file manager is connected, a new folder of the shell is shown. */
	void followShell() {
		if (remoteFilePanel.getFtpClient() == null || remoteFilePanel.getFtpClient().getHomeDir() == null) {
			return;
		}
		String path = terminalWidget.getTerminal().getCurrentPath();
		if (path != null && !path.isEmpty() && !path.equals(shellPath)) {
			shellPath = path;
			if (!path.equals(remoteFilePanel.getCurrentPath())) {
				remoteFilePanel.setRemotePathAsync(path, true, false);
			}
		}
	}

	public JediTermWidget getTerminalWidget() {
		return terminalWidget;
	}

	/** The file manager (openConnection opens the connection's SFTP view). */
	public RemoteFilePanel getRemoteFilePanel() {
		return remoteFilePanel;
	}

	public void refreshView() {
		revalidate();
		repaint();
	}

	public void clear() {
		close();
	}

	public void close() {
		followTimer.stop();
		remoteFilePanel.disconnect();
	}
}
