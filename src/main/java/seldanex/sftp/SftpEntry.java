package seldanex.sftp;

/**
 * One entry found by a recursive walk of a remote folder: its path, size and whether it is a
 * folder.
 */
public class SftpEntry {
	String path;
	long size;
	boolean dir;

	public SftpEntry(String path, long size, boolean dir) {
		this.path = path;
		this.size = size;
		this.dir = dir;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return seldanex.FileUtil.getName(path);
	}

	public long getSize() {
		return size;
	}

	public boolean isDir() {
		return dir;
	}

	public boolean isDirectory() {
		return dir;
	}
}
