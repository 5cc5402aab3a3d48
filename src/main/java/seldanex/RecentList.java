package seldanex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A recent list (newest first, e.g. local folders or host addresses), kept in the settings under one key. */
public class RecentList {
	static final int MAX = 20;
	final AppConfig config;
	final String key;

	RecentList(AppConfig config, String key) {
		this.config = config;
		this.key = key;
	}

	public List<String> getPaths() {
		String s = config.props.getProperty(key, "");
		return s.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(s.split("\n")));
	}

	/** Puts path first in the list. */
	public void addPath(String path) {
		List<String> paths = getPaths();
		paths.remove(path);
		paths.add(0, path);
		while (paths.size() > MAX) {
			paths.remove(MAX);
		}
		config.set(key, String.join("\n", paths));
	}

	// the recent-address drop-down asks for a path and removes one
	public boolean contains(String path) {
		return getPaths().contains(path);
	}

	public void removePath(String path) {
		List<String> paths = getPaths();
		paths.remove(path);
		config.set(key, String.join("\n", paths));
	}

	// the download-folder drop-down places rows by the list's length
	public int getSize() {
		return getPaths().size();
	}
}
