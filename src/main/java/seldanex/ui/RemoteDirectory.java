/*
 * Holds the listed contents of a folder, with sub-folders and files in two lists and session-tree
 * entries in a third. Either list setter replaces its list and marks the folder loaded. refresh
 * rebuilds both lists from disk, and only for a local folder that has a File. removeChild drops
 * every entry with a given path from all three lists.
 */
package seldanex.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A folder entry with its listed sub-folders and files (see {@link RemoteFile}). */
public class RemoteDirectory extends RemoteFile {
	List<RemoteDirectory> dirs = new ArrayList<RemoteDirectory>();
	List<RemoteFile> files = new ArrayList<RemoteFile>();
	/**
	 * Typed as Object, so any kind of element can be held; removeChild only matches elements that
	 * are RemoteFile, which includes RemoteDirectory.
	 */
	List<Object> children = new ArrayList<Object>();
	/**
	 * Set by either list setter; setLoaded(false) is the only way back to unloaded.
	 */
	boolean loaded;

	public RemoteDirectory() {
	}

	public RemoteDirectory(File file) {
		super(file);
	}

	@Override
	public boolean isDirectory() {
		return true;
	}

	public RemoteDirectory getDirInfo() {
		return this;
	}

	public File getDirectory() {
		return getFile();
	}

	public List<RemoteFile> getFiles() {
		return files;
	}

	public void setFiles(List<RemoteFile> files) {
		this.files = files;
		// Setting only the files already counts as loaded, even when the folder list was never
		// set.
		loaded = true;
	}

	public List<RemoteDirectory> getDirectories() {
		return dirs;
	}

	public void setDirs(List<RemoteDirectory> dirs) {
		this.dirs = dirs;
		loaded = true;
	}

	/** Session folders: the entries moved into this folder. */
	public List<Object> getChildren() {
		return children;
	}

	public void removeChild(String path) {
		// The given path must not be null, since equals is called on it; an entry whose own path
		// is null is simply not matched.
		dirs.removeIf(d -> path.equals(d.getPath()));
		files.removeIf(f -> path.equals(f.getPath()));
		children.removeIf(c -> c instanceof RemoteFile && path.equals(((RemoteFile) c).getPath()));
	}

	public boolean isRoot() {
		// A null path counts as root; "/" has no parent and is root, while "/home" has parent "/"
		// and is not.
		return path == null || new File(path).getParent() == null;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/** A local folder is listed again from disk; a remote one is listed by its tree. */
	public void refresh() {
		if (!isLocal() || getFile() == null) {
			return;
		}
		List<RemoteDirectory> d = new ArrayList<RemoteDirectory>();
		List<RemoteFile> f = new ArrayList<RemoteFile>();
		// listFiles returns null if the path is not a readable folder; both lists then come out
		// empty but the folder is still marked loaded.
		File[] list = getFile().listFiles();
		if (list != null) {
			for (File file : list) {
				if (file.isDirectory()) {
					d.add(new RemoteDirectory(file));
				} else {
					f.add(new RemoteFile(file));
				}
			}
		}
		setDirs(d);
		setFiles(f);
	}
}
