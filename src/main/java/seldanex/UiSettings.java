package seldanex;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Settings that reach outside the window: the start-at-login entry of the desktop, and the
 * terminal's background colour.
 */
public class UiSettings {

	static final String NAME = "seldanex";

	/**
	 * Writes or removes the entry that starts the client at login: an XDG autostart file on Linux
	 * and other Unix desktops, the user's Run key on Windows.
	 */
	public static void setAutoRun(boolean autoRun) {
		// with this JVM's flags (those WebLaF needs, the data folder), an update's installer mode aside
		String command = "\"" + System.getProperty("java.home") + File.separator + "bin" + File.separator + "java\" "
				+ java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
						.filter(a -> !a.startsWith("-Dseldanex.installer")).collect(java.util.stream.Collectors.joining(" "))
				+ " -cp \""
				+ System.getProperty("java.class.path") + "\" " + App.class.getName() + " -hidden";
		try {
			if (Platform.isWindows()) {
				String key = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run";
				if (autoRun) {
					new ProcessBuilder("reg", "add", key, "/v", NAME, "/t", "REG_SZ", "/d", command, "/f").start().waitFor();
				} else {
					new ProcessBuilder("reg", "delete", key, "/v", NAME, "/f").start().waitFor();
				}
				return;
			}
			File file = new File(System.getProperty("user.home"), ".config/autostart/" + NAME + ".desktop");
			if (autoRun) {
				file.getParentFile().mkdirs();
				String entry = "[Desktop Entry]\nType=Application\nName=" + NAME + "\nExec=" + command + "\n";
				Files.write(file.toPath(), entry.getBytes(StandardCharsets.UTF_8));
			} else {
				Files.deleteIfExists(file.toPath());
			}
		} catch (IOException | InterruptedException e) {
			AppLog.error("开机启动设置失败 " + e);
		}
	}

	public static Color getTerminalBackground() {
		return App.getInstance().getThemeManager().getShellTheme().getBackground();
	}
}
