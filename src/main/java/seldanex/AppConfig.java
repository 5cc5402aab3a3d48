package seldanex;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.util.Properties;

/**
 * The window and option settings: window bounds, maximized state, divider positions, background
 * colour and the option check boxes. Kept as a properties file in the data folder.
 */
public class AppConfig {

	Properties props = new Properties();

	File file;

	public AppConfig(File file) {
		this.file = file;
	}

	public void load() {
		props.putAll(FileUtil.loadProperties(file));
	}

	public void save() {
		FileUtil.saveProperties(props, file);
	}

	int getInt(String key, int def) {
		try {
			return Integer.parseInt(props.getProperty(key, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	boolean getBoolean(String key, boolean def) {
		return Boolean.parseBoolean(props.getProperty(key, String.valueOf(def)));
	}

	void set(String key, Object value) {
		props.setProperty(key, String.valueOf(value));
	}

	public Rectangle getWindowBounds() {
		String v = props.getProperty("windowBounds");
		if (v == null) {
			return null;
		}
		String[] p = v.split(",");
		return new Rectangle(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
	}

	public void setWindowBounds(Rectangle r) {
		if (r != null) {
			set("windowBounds", r.x + "," + r.y + "," + r.width + "," + r.height);
		}
	}

	public boolean isWindowMaximized() {
		return getBoolean("windowMaximized", false);
	}

	public void setWindowMaximized(boolean b) {
		set("windowMaximized", b);
	}

	public int getLeftDivider() {
		return getInt("leftDivider", 0);
	}

	public void setLeftDivider(int v) {
		set("leftDivider", v);
	}

	public int getBottomHeight() {
		return getInt("bottomHeight", 210);
	}

	public void setBottomHeight(int v) {
		set("bottomHeight", v);
	}

	public int getTerminalBottomHeight() {
		return getInt("defaultDivider", 141);
	}

	public void setTerminalBottomHeight(int v) {
		set("defaultDivider", v);
	}

	public int getDetectBottomHeight() {
		return getInt("bottomDividerSize", 210);
	}

	public void setDetectBottomHeight(int v) {
		set("bottomDividerSize", v);
	}

	public int getProcessBottomHeight() {
		return getInt("minHeight2", 210);
	}

	public void setProcessBottomHeight(int v) {
		set("minHeight2", v);
	}

	public Color getBackgroundColor() {
		return new Color(getInt("backgroundColor", 0x4a90d9));
	}

	public boolean isCloseToTray() {
		return getBoolean("closeToTray", false);
	}

	public void setCloseToTray(boolean b) {
		set("closeToTray", b);
	}

	public boolean isAutoStart() {
		return getBoolean("autoStart", false);
	}

	public void setAutoStart(boolean b) {
		set("autoStart", b);
	}

	public boolean isCommandPrompt() {
		return getBoolean("commandPrompt", true);
	}

	public void setCommandPrompt(boolean b) {
		set("commandPrompt", b);
	}

	public boolean isAutoSelectTab() {
		return getBoolean("autoSelectTab", true);
	}

	public void setAutoSelectTab(boolean b) {
		set("autoSelectTab", b);
	}

	// the last private key chosen (the key browse dialogs start in its folder)
	public String getKeyPath() {
		return props.getProperty("keyPath", "");
	}

	public void setKeyPath(String path) {
		set("keyPath", path);
	}

	// recent local folders, last upload folder, visited remote paths
	RecentList recentDirs;
	seldanex.ui.tabBar.RecentCmdList pathCommands;

	public RecentList getRecentDirs() {
		if (recentDirs == null) {
			recentDirs = new RecentList(this, "recentDirs");
			// the download folder drop-down starts with the download folder, whose row opens the folder chooser
			if (!props.containsKey("recentDirs")) recentDirs.addPath(getDownloadPath());
		}
		return recentDirs;
	}

	public String getLastPath() {
		return props.getProperty("lastPath", System.getProperty("user.home"));
	}

	public void setLastPath(String path) {
		set("lastPath", path);
	}

	public synchronized seldanex.ui.tabBar.RecentCmdList getPathCommands() {
		if (pathCommands == null) {
			pathCommands = new seldanex.ui.tabBar.RecentCmdList(props, "pathHistory");
		}
		return pathCommands;
	}

	// recent addresses of the host-detect bar
	RecentList recentHosts;

	public synchronized RecentList getRecentHosts() {
		if (recentHosts == null) {
			recentHosts = new RecentList(this, "recentHosts");
		}
		return recentHosts;
	}

	// opening remote files: files not for the text editor, the editor
	public java.util.ArrayList<String> getNotTextNames() {
		return new java.util.ArrayList<String>(java.util.Arrays.asList(props.getProperty("notTextNames",
				"zip,rar,7z,gz,tgz,bz2,xz,tar,jar,war,class,exe,dll,so,bin,iso,jpg,jpeg,png,gif,bmp,ico,pdf,doc,docx,xls,xlsx,ppt,pptx,mp3,mp4,avi,mkv").split(",")));
	}

	/** 0: the built-in editor; 1: the editor program at getEditorPath(). */
	public int getEditorType() {
		return getInt("editorType", 0);
	}

	public String getEditorPath() {
		return props.getProperty("editorPath");
	}

	public void setEditorPath(String path) {
		set("editorPath", path);
	}

	// the commands run in the terminal, one list per connection
	final java.util.HashMap<String, seldanex.ui.tabBar.RecentCmdList> cmdLists = new java.util.HashMap<String, seldanex.ui.tabBar.RecentCmdList>();

	public synchronized seldanex.ui.tabBar.RecentCmdList getRecentCmdList(ConnectConfig connection) {
		String key = "cmdHistory." + (connection == null ? "" : connection.getId());
		return cmdLists.computeIfAbsent(key, k -> new seldanex.ui.tabBar.RecentCmdList(props, k));
	}

	// the download folder of the transfer list
	public String getDownloadPath() {
		return props.getProperty("downloadPath", System.getProperty("user.home") + java.io.File.separator + "Downloads");
	}

	public void setDownloadPath(String path) {
		set("downloadPath", path);
	}
}
