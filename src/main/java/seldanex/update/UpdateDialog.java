/*
 * Swing dialog that shows the update state held by the app's UpdateManager and lets the user check
 * for, download or install an update and then restart the client. The constructor builds the
 * layout, starts a check (or an install in installer mode), and launches an endless executor loop
 * that calls updateStatus every 300 ms. updateStatus reads the manager's flags and turns them into
 * the label text and button states. Manager calls from the buttons go through App.executor, and
 * the shown flag lets the dialog pop itself up only once.
 */
package seldanex.update;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;
import seldanex.App;
import seldanex.FileUtil;
import seldanex.MainWindow;
import seldanex.Platform;

public class UpdateDialog extends JDialog {
	private static final long serialVersionUID = 3518357470869743602L;
	MainWindow mainWindow;
	UpdateManager updateManager;
	JLabel statusLabel;
	boolean shown = false;
	JButton updateButton;
	JButton rebootButton;
	JButton restartButton;

	public UpdateDialog(final MainWindow mainWindow) {
		super(mainWindow);
		this.mainWindow = mainWindow;
		setTitle("更新");
		updateManager = App.getUpdateManager();
		JPanel contentPanel = (JPanel) getContentPane();
		// Insets are top 20, left 50, bottom 20, right 50; the three rows are 10 px apart.
		contentPanel.setLayout(new MigLayout("insets 20 50 20 50", "[]0[]", "[]10[]10[]"));

		JLabel versionText = new JLabel();
		versionText.setText("当前版本: " + UpdateManager.CURRENT_VERSION);
		contentPanel.add(versionText, "wrap");

		statusLabel = new JLabel();
		// "width 300::" gives the label a minimum width of 300, so longer status texts have room.
		contentPanel.add(statusLabel, "width 300::,wrap");

		updateButton = new JButton("检查更新");
		updateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// In installer mode this button starts the install directly instead of a check.
				if (Platform.isInstallerMode()) {
					startDownload();
				} else {
					updateManager.startChecking();
				}
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("insets 0 0 0 0", "[]10[]", "[]"));
		contentPanel.add(panel, "align center");

		panel.add(updateButton, "align center");

		restartButton = new JButton("立即重启");
		restartButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UpdateManager.prepareRestart();
				mainWindow.restartClient();
			}
		});
		// Only one of restartButton and rebootButton is added to the panel, depending on installer
		// mode, but updateStatus still enables or disables both.
		if (Platform.isInstallerMode()) {
			panel.add(restartButton, "align center");
		}

		rebootButton = new JButton("重启客户端安装更新");
		rebootButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				startDownload();
			}
		});
		if (!Platform.isInstallerMode()) {
			panel.add(rebootButton, "align center");
		}

		// The label gets its first text before pack, so the initial size fits it.
		updateStatus();
		pack();

		if (Platform.isInstallerMode()) {
			startDownload();
		} else {
			updateManager.startChecking();
		}

		// refresh the status text periodically
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(300l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The wait runs on the executor thread; every label, button and visibility
					// change in updateStatus happens on the Swing event thread.
					SwingUtilities.invokeLater(UpdateDialog.this::updateStatus);
				}
			}
		});
	}

	/**
	 * The manager call runs on the executor, so the Swing listener that triggers it returns at
	 * once.
	 */
	void startDownload() {
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				if (Platform.isInstallerMode()) {
					updateManager.startInstall();
				} else {
					updateManager.startUpdate();
				}
			}
		});
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		if (b) {
			shown = true;
		}

	}

	/**
	 * Text is chosen by priority: checking, then downloading, then install finished, else up to
	 * date. A non-null error message replaces that text. Outside installer mode, an install or
	 * check in progress replaces even the error.
	 */
	void updateStatus() {
		String text = "已经是最新版";
		UpdateInfo updateInfo = updateManager.getUpdateInfo();
		String errorMessage = updateManager.getErrorMessage();
		boolean rebootEnable = false;
		if (updateManager.isChecking()) {
			text = "正在检查更新...";
		} else if (updateManager.isDownloading()) {
			if (updateManager.isDownloaded()) {
				text = "正在下载更新: " + updateManager.getFileName() + " " + FileUtil.formatSize(updateManager.getDownloadedBytes()) + "/"
						+ FileUtil.formatSize(updateManager.getTotalBytes());
			} else {
				text = "发现新版本 " + updateInfo.getVersion();
			}
			// The first time a download is seen, the dialog shows itself over the main window;
			// shown stays true after that, so it never repositions itself again.
			if (!shown) {
				setLocationRelativeTo(mainWindow);
				setVisible(true);
			}
		} else if (updateManager.isInstallFinished()) {
			text = "更新文件已下载完成,重启客户端完成更新";
			rebootEnable = true;
		} else {
			text = "已经是最新版";
		}
		if (errorMessage != null) {
			text = errorMessage;
		}

		if (!Platform.isInstallerMode()) {
			boolean enable = false;
			// For example, while a check runs outside installer mode, both buttons are disabled
			// and the label reads the installing text, not the checking text.
			if (!updateManager.isInstalling() && !updateManager.isChecking()) {
				enable = true;
			} else {
				enable = false;
				text = "正在安装更新...";
			}
			updateButton.setEnabled(enable);
			rebootButton.setEnabled(enable);
		} else {
			updateButton.setEnabled(!updateManager.isInstalling());
		}
		// rebootEnable is set only in the install-finished branch, which is reached only when no
		// check or download is running.
		restartButton.setEnabled(rebootEnable);
		statusLabel.setText(text);
	}

}
