package seldanex.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import seldanex.App;

/**
 * Checks the update server (App.getUpdateUrl(), system property seldanex.update.url) for a newer
 * version, downloads it into the data folder and installs it over the program's jar.
 * The server answers a properties file: version (a number), url (the new jar), homeurl.
 * States, as the update dialog shows them: checking; downloading (a newer version is pending)
 * with downloaded (its bytes are coming in); installing; installFinished (restart to use it).
 */
public class UpdateManager {

	public static final int CURRENT_VERSION = 240;

	UpdateInfo updateInfo;

	volatile String errorMessage;

	volatile boolean checking, downloading, downloaded, installing, installFinished;

	volatile long downloadedBytes, totalBytes;

	String fileName;

	/**
	 * Asks the server in the background.
	 */
	public synchronized void startChecking() {
		if (checking || installing) {
			return;
		}
		checking = true;
		errorMessage = null;
		App.executor.execute(() -> {
			try {
				Properties prop = new Properties();
				URLConnection uc = new URL(App.getInstance().getUpdateUrl()).openConnection();
				uc.setConnectTimeout(10000);
				uc.setReadTimeout(10000);
				try (InputStream in = uc.getInputStream()) {
					prop.load(in);
				}
				updateInfo = new UpdateInfo(Integer.parseInt(prop.getProperty("version").trim()), prop.getProperty("url"));
				downloading = updateInfo.getVersion() > CURRENT_VERSION;
			} catch (Exception e) {
				errorMessage = "检查更新失败: " + e;
			} finally {
				checking = false;
			}
		});
	}

	/**
	 * Downloads the newer version, then restarts the client in installer mode, which installs it.
	 */
	public void startUpdate() {
		if (!downloading || downloaded) {
			return;
		}
		errorMessage = null;
		try {
			fileName = new File(new URL(updateInfo.getUrl()).getPath()).getName();
			File file = getUpdateFile();
			file.getParentFile().mkdirs();
			URLConnection uc = new URL(updateInfo.getUrl()).openConnection();
			uc.setConnectTimeout(10000);
			uc.setReadTimeout(30000);
			totalBytes = uc.getContentLengthLong();
			downloadedBytes = 0;
			downloaded = true;
			try (InputStream in = uc.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					downloadedBytes += n;
				}
			}
			Files.writeString(getPendingFile().toPath(), file.getAbsolutePath());
			System.setProperty("seldanex.installer", "true");
			App.getInstance().getMainWindow().restartClient();
		} catch (Exception e) {
			downloaded = false;
			errorMessage = "下载更新失败: " + e;
		}
	}

	/**
	 * Installer mode: puts the downloaded file in place of the program's jar.
	 */
	public void startInstall() {
		File pending = getPendingFile();
		if (!pending.exists() || installing) {
			return;
		}
		installing = true;
		try {
			File file = new File(Files.readString(pending.toPath()).trim());
			fileName = file.getName();
			File jar = new File(UpdateManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (jar.isFile()) {
				Files.copy(file.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			pending.delete();
			installFinished = true;
		} catch (Exception e) {
			errorMessage = "安装更新失败: " + e;
		} finally {
			installing = false;
		}
	}

	/**
	 * The next start is a plain one, not the installer's.
	 */
	public static void prepareRestart() {
		System.clearProperty("seldanex.installer");
	}

	File getUpdateFile() {
		return new File(new File(App.getDataDir(), "update"), fileName);
	}

	static File getPendingFile() {
		return new File(new File(App.getDataDir(), "update"), "pending");
	}

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isChecking() {
		return checking;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public boolean isInstalling() {
		return installing;
	}

	public boolean isInstallFinished() {
		return installFinished;
	}

	public String getFileName() {
		return fileName;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public long getTotalBytes() {
		return totalBytes;
	}
}
