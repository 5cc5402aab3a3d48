package seldanex;

import com.jediterm.terminal.ui.TerminalActionProvider;
import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import seldanex.ui.TabPanel;

public class MainWindow extends JFrame implements TerminalActionProvider, SshClient.SshEvents, ToolActions.ActionHandler, TabPanel.TabListener {
	Random random = new Random();
	int fontSizeIndex = 1;
	JButton toolButton;
	int lastIndex = -1;
	int currentVersion = 240;
	boolean closing = false;

	String hostName;
	String backupUpdateUrl;
	public static String homeUrl;
	public static String downloadUrl;

	String appName = "FinalShell";
	float scale = 1.0f;

	int minWidth = 800;
	int minHeight = 690;

	public void setTabBar(TabPanel.TabWrap tabBar) {
		tabWrap = tabBar;
	}

	public void initialize() {
	}

	/**
	 * Tries hostName up to 5 times, then backupUpdateUrl up to 5 times, sleeping 2 seconds after
	 * each failure, so if all ten attempts fail the call blocks for at least 20 seconds.
	 */
	public void checkForUpdate() {
		boolean success = false;
		for (int i = 0; i < 5; i++) {
			closing = true;
			try {
				Properties propServer = new Properties();
				URL url = new URL(hostName);
				HttpURLConnection uc = (HttpURLConnection) url.openConnection();
				uc.setDoOutput(true);
				uc.setDoInput(true);
				uc.setUseCaches(false);
				InputStream in = uc.getInputStream();
				propServer.load(in);
				// A missing or non-numeric "version" makes parseInt throw, so that attempt counts
				// as failed and is retried.
				lastIndex = Integer.parseInt(propServer.getProperty("version"));
				downloadUrl = propServer.getProperty("url");
				homeUrl = propServer.getProperty("homeurl");
				success = true;
				break;
			} catch (Exception e) {
				AppLog.error("检查更新失败");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} finally {
				// Reset in finally so closing is false after every attempt, whether it returned or
				// threw.
				closing = false;
			}
		}
		// fall back to the backup update address
		if (!success) {
			for (int i = 0; i < 5; i++) {
				closing = true;
				try {
					Properties propServer = new Properties();
					URL url = new URL(backupUpdateUrl);
					HttpURLConnection uc = (HttpURLConnection) url.openConnection();
					uc.setDoOutput(true);
					uc.setDoInput(true);
					uc.setUseCaches(false);
					InputStream in = uc.getInputStream();
					propServer.load(in);
					lastIndex = Integer.parseInt(propServer.getProperty("version"));
					downloadUrl = propServer.getProperty("url");
					homeUrl = propServer.getProperty("homeurl");
					break;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} finally {
					closing = false;
				}
			}
		}
		if (hasNewVersion()) {
			int option = JOptionPane.showConfirmDialog(this, appName + " 发现新版本,立即更新吗?", "提醒",
					JOptionPane.OK_CANCEL_OPTION);
			// With OK_CANCEL_OPTION, OK returns 0, the same value as YES_OPTION.
			if (option == JOptionPane.YES_OPTION) {
				openBrowser(downloadUrl);
			}
		}
	}

	void openBrowser(String url) {
		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			// Only http and https are opened; a relative address has no scheme and is rejected
			// here.
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				AppLog.error("无效的地址: " + url);
				return;
			}
			Desktop.getDesktop().browse(uri);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Strictly greater: a server version of 240 gives false and 241 gives true; lastIndex starts
	 * at -1, so this is false until a version has been read.
	 */
	boolean hasNewVersion() {
		if (lastIndex > currentVersion) {
			return true;
		}
		return false;
	}
}
