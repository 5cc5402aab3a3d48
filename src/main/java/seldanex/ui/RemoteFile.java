/*
 * Holds one file list entry in plain fields set through setters, with local true until
 * setLocal(false). setFile fills path, name, size and time from a java.io.File and marks the entry
 * local. RemoteDirectory overrides isDirectory to say it is a folder. toString supplies the text
 * shown for the entry, preferring the display name.
 */
package seldanex.ui;

import java.io.File;

/**
 * One entry of a file list: a remote (SFTP) or local file, or a saved connection's file in the
 * session tree. {@link RemoteDirectory} is the folder variant.
 */
public class RemoteFile {
	String name;
	String path;
	String displayName;
	long size;
	long mtime;
	int permissions;
	/**
	 * Starts empty, so a caller reading it before it is set gets "" and not null.
	 */
	String permissionsString = "";
	int owner;
	int group;
	boolean link;
	/**
	 * True by default, so an entry built with the no-argument constructor counts as local until it
	 * is marked remote.
	 */
	boolean local = true;
	int type;
	File file;

	public RemoteFile() {
	}

	public RemoteFile(File file) {
		setFile(file);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns the same field as getPath; no separate remote path is kept.
	 */
	public String getRemotePath() {
		return path;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getMtime() {
		return mtime;
	}

	public void setMtime(long mtime) {
		this.mtime = mtime;
	}

	public int getPermissions() {
		return permissions;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	public String getPermissionsString() {
		return permissionsString;
	}

	public void setPermissionsString(String permissionsString) {
		this.permissionsString = permissionsString;
	}

	/**
	 * Returns the value stored by setOwner.
	 */
	public int getUid() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	/**
	 * The group is stored here, but this class has no getter for it.
	 */
	public void setGroup(int group) {
		this.group = group;
	}

	public boolean isLink() {
		return link;
	}

	public void setLink(boolean link) {
		this.link = link;
	}

	public boolean isLocal() {
		return local;
	}

	/** Marks the entry local (true) or remote (false). */
	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isDirectory() {
		return false;
	}

	public RemoteFile getFileInfo() {
		return this;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Returns the same field as getFile.
	 */
	public File getLocalFile() {
		return file;
	}

	/** A local entry: path, name, size and time come from the file. */
	public void setFile(File file) {
		this.file = file;
		local = true;
		path = file.getAbsolutePath();
		// A root such as "/" has an empty getName, so its absolute path is used as the name.
		name = file.getName().isEmpty() ? path : file.getName();
		// Folders and paths that do not exist get size 0, because File.length is only meaningful
		// for regular files.
		size = file.isFile() ? file.length() : 0;
		// Milliseconds since the epoch, or 0 if the file does not exist or cannot be read.
		mtime = file.lastModified();
	}

	@Override
	public String toString() {
		// Falls back to the name when no display name is set; Swing list and tree renderers show
		// this text.
		return displayName != null ? displayName : name;
	}
}
