package seldanex;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;

import seldanex.ui.components.IconLabel;

/**
 * Small helpers shared across the program: sizes, colours, icon labels.
 */
public class FileUtil {

	/**
	 * A darker shade of the colour, alpha kept.
	 */
	public static Color darken(Color color) {
		return new Color(color.getRed() * 8 / 10, color.getGreen() * 8 / 10, color.getBlue() * 8 / 10, color.getAlpha());
	}

	public static IconLabel createIconLabel(String glyph) {
		return new IconLabel(glyph);
	}

	/**
	 * A byte count for people: 512B, 1.5KB, 20.0MB, 3.2GB.
	 */
	public static String formatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? size + units[0] : String.format("%.1f%s", value, units[unit]);
	}

	/**
	 * True for a monospaced font: a narrow and a wide letter take the same advance.
	 */
	public static boolean isUsableFont(Font font) {
		FontRenderContext frc = new FontRenderContext(null, true, true);
		return font.getStringBounds("i", frc).getWidth() == font.getStringBounds("W", frc).getWidth();
	}

	// file list helpers (icons, types, paths, local walk, clipboard)

	/** The icon of a RemoteFile/RemoteDirectory: the system icon for local entries. */
	public static javax.swing.Icon getIcon(Object entry) {
		seldanex.ui.RemoteFile f = (seldanex.ui.RemoteFile) entry;
		if (f.isLocal() && f.getFile() != null) {
			return getFileIcon(f.getFile());
		}
		if (f.isDirectory()) {
			return com.alee.utils.FileUtils.getStandartFileIcon(false, "folder", 1f);
		}
		javax.swing.Icon icon = com.alee.utils.FileUtils.getStandartFileIcon(false, com.alee.utils.FileUtils.getFileExtPart(f.getName(), false), 1f);
		return icon != null ? icon : com.alee.utils.FileUtils.getStandartFileIcon(false, "file", 1f);
	}

	public static javax.swing.Icon getFileIcon(java.io.File file) {
		return file == null ? null : com.alee.utils.FileUtils.getFileIcon(file);
	}

	/** The type column: the extension, "文件" for a name without one. */
	public static String getFileType(String name) {
		String ext = com.alee.utils.FileUtils.getFileExtPart(name, false);
		return ext.isEmpty() ? "文件" : ext.toLowerCase();
	}

	/** oldPath's folder joined with newName. */
	public static String resolvePath(String oldPath, String newName) {
		String sep = getSeparator(oldPath);
		return oldPath.substring(0, oldPath.lastIndexOf(sep) + 1) + newName;
	}

	/** "\\" for a Windows local path, else "/". */
	public static String getSeparator(String path) {
		return path.contains("\\") && !path.contains("/") ? "\\" : "/";
	}

	/** Everything under dir, each folder before its contents. */
	public static java.util.ArrayList<java.io.File> listFiles(String dir) {
		java.util.ArrayList<java.io.File> list = new java.util.ArrayList<java.io.File>();
		java.io.File[] files = new java.io.File(dir).listFiles();
		if (files != null) {
			for (java.io.File f : files) {
				list.add(f);
				if (f.isDirectory()) {
					list.addAll(listFiles(f.getPath()));
				}
			}
		}
		return list;
	}

	public static String toUnixPath(String path) {
		return path.replace('\\', '/').replaceAll("/+", "/");
	}

	public static String normalizePath(String path) {
		return toUnixPath(path);
	}

	/** The path as the server takes it (names travel as UTF-8 already). */
	public static String toRemotePath(String path) {
		return path;
	}

	public static void copyText(String text) {
		com.alee.utils.SystemUtils.copyToClipboard(text);
	}

	public static boolean isMacApp(java.io.File file) {
		return file.isDirectory() && file.getName().endsWith(".app");
	}

	/** Opens the address in the system's web browser. */
	public static void openUrl(String url) {
		try {
			java.awt.Desktop.getDesktop().browse(new java.net.URI(url));
		} catch (Exception e) {
			AppLog.log("openUrl " + url + " " + e);
		}
	}

	public static boolean isFile(String path) {
		return path != null && new java.io.File(path).isFile();
	}

	// icon buttons, borders, and the hops of a traced route

	/** A flat button showing one FontAwesome glyph. */
	public static seldanex.ui.filetree2.IconButton iconButton(String glyph) {
		seldanex.ui.filetree2.IconButton button = new seldanex.ui.filetree2.IconButton(glyph);
		button.setFont(AppTheme.fontSize12);
		button.setUndecorated(true);
		button.setFocusable(false);
		return button;
	}

	public static javax.swing.border.Border emptyBorder(int v, int h) {
		return javax.swing.BorderFactory.createEmptyBorder(v, h, v, h);
	}

	/** A hop has a new address: its host name is looked up in the background, then its row shown. */
	public static void recordNode(seldanex.ui.TracertNode node, seldanex.ui.hostscan.HostScanPanel panel) {
		final String ip = node.getIp();
		App.executor.execute(() -> {
			try {
				String host = java.net.InetAddress.getByName(ip).getCanonicalHostName();
				if (ip.equals(node.getIp())) {
					node.setHost(host);
					refreshNode(node, panel);
				}
			} catch (java.net.UnknownHostException e) {
				AppLog.log("主机名 " + ip + " " + e);
			}
		});
	}

	public static void refreshNode(seldanex.ui.TracertNode node, seldanex.ui.hostscan.HostScanPanel panel) {
		panel.addRow(node);
	}

	// fields of the connection pages, blank check
	public static javax.swing.JTextField createTextField() {
		return new javax.swing.JTextField();
	}

	public static javax.swing.JTextArea createTextArea() {
		return new javax.swing.JTextArea();
	}

	/** Null or blank. */
	public static boolean isUnset(String text) {
		return text == null || text.trim().isEmpty();
	}

	/** Makes a connection's file a session-tree entry: its kind (SSH or RDP) and shown name. */
	public static void addFile(seldanex.ui.RemoteFile file) {
		ConnectConfig config = App.getInstance().getConfigManager().loadConfig(file.getFile().getAbsolutePath());
		if (config != null) {
			file.setType(config.getType());
			file.setDisplayName(config.getDisplayName());
		}
	}

	// names and folders of remote and local paths, the editor program
	/** The folder of a path ("/a" for "/a/b", "/" for "/a"); null at the root. */
	public static String getParent(String path) {
		String sep = getSeparator(path);
		int i = path.lastIndexOf(sep);
		if (i < 0 || path.equals(sep)) {
			return null;
		}
		return i == 0 ? sep : path.substring(0, i);
	}

	/** The last name of a path. */
	public static String getName(String path) {
		return path.substring(path.lastIndexOf(getSeparator(path)) + 1);
	}

	public static String getExtension(String name) {
		String n = getName(name);
		int i = n.lastIndexOf('.');
		return i > 0 ? n.substring(i + 1) : "";
	}

	public static String getBaseName(String name) {
		String n = getName(name);
		int i = n.lastIndexOf('.');
		return i > 0 ? n.substring(0, i) : n;
	}

	/** The local file of a chooser entry. */
	public static java.io.File toFile(Object entry) {
		return new java.io.File(((seldanex.ui.RemoteFile) entry).getPath());
	}

	/** Asks for the editor program to open text files with. */
	public static void askEditorPath(java.awt.Component parent) {
		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		if (chooser.showOpenDialog(parent) == javax.swing.JFileChooser.APPROVE_OPTION) {
			App.getInstance().getAppConfig().setEditorPath(chooser.getSelectedFile().getPath());
			App.getInstance().save();
		}
	}

	// speeds of the monitor and the speed test
	/** Bytes per second for people: 512B/s, 1.5KB/s. */
	public static String formatSpeed(long bytesPerSecond) {
		return formatSize(bytesPerSecond) + "/s";
	}

	// folders and finished downloads opened outside the program
	/** The download folder when none is set. */
	public static final String NO_PATH = "";

	/** Shows the folder in the system's file manager. */
	public static void openPath(String dir) {
		openFile(new java.io.File(dir));
	}

	/** Opens the file with the system's handler for its kind. */
	public static void openFile(java.io.File file) {
		try {
			java.awt.Desktop.getDesktop().open(file);
		} catch (Exception e) {
			AppLog.error("打开 " + file + " " + e);
		}
	}

	/** Opens the file with the given program. */
	public static void openWith(java.io.File file, String program) {
		try {
			new ProcessBuilder(program, file.getAbsolutePath()).start();
		} catch (java.io.IOException e) {
			AppLog.error("打开 " + file + " " + e);
		}
	}

	// settings files

	/** The properties kept in a file; empty when there is no such file or it cannot be read. */
	public static java.util.Properties loadProperties(java.io.File file) {
		java.util.Properties props = new java.util.Properties();
		if (file.exists()) {
			try (java.io.InputStream in = new java.io.FileInputStream(file)) {
				props.load(in);
			} catch (java.io.IOException e) {
				AppLog.error("读取失败 " + file + " " + e);
			}
		}
		return props;
	}

	public static void saveProperties(java.util.Properties props, java.io.File file) {
		try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
			props.store(out, null);
		} catch (java.io.IOException e) {
			AppLog.error("保存失败 " + file + " " + e);
		}
	}
}
