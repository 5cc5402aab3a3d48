/*
 * Wraps a JSch SSH session and its main SFTP channel, exposing synchronized remote file operations
 * that each reach the server through getChannel, which reruns openSession when the session has
 * dropped. connect stores the config and opens the session; with pooling on, openSession builds a
 * second SftpClient whose own session supplies extra channels, filled in the background and shared
 * through borrowChannel and releaseChannel. Listing turns server attributes into RemoteDirectory
 * and RemoteFile objects with millisecond mtimes, resolves symbolic links with one stat per link,
 * and sorts by name with a Chinese-locale collator. The closed flag lets close win over a session
 * or pool setup still in progress.
 */
package seldanex.sftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

import java.io.ByteArrayInputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import seldanex.App;
import seldanex.AppLog;
import seldanex.ConnectConfig;
import seldanex.FileUtil;
import seldanex.Settings;
import seldanex.SshConstants;
import seldanex.event.SessionEvent;
import seldanex.event.SessionListener;

import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.tree.MessageDialog;

/**
 * Wraps one SSH session with a main SFTP channel for synchronized file operations and, when
 * enabled, a second SftpClient whose session supplies a bounded pool of extra SFTP channels.
 */
public class SftpClient implements SessionListener {
	/**
	 * Main channel behind every synchronized operation; openSession replaces it on each reconnect.
	 */
	ChannelSftp sftpChannel;
	/**
	 * Set from pwd right after the first channel opens, so it holds the server's starting working
	 * directory.
	 */
	String homeDir;
	ConnectConfig leftPanel;
	Session session;
	static int sessionCount = 0;
	static int channelCount = 0;
	int poolSize = 5;
	/**
	 * Capacity is read from poolSize when the field is initialized, so changing poolSize later
	 * does not resize the queue.
	 */
	LinkedBlockingQueue<ChannelSftp> channelPool = new LinkedBlockingQueue<ChannelSftp>(poolSize);
	/**
	 * Helper client whose session owns the pooled channels; stays null unless initChannelPool ran.
	 */
	SftpClient currentPath;
	boolean transClientEnabled;
	/**
	 * Checked again after the blocking connect and channel opens, so a close that happens during
	 * setup is honoured.
	 */
	boolean closed = false;
	/**
	 * Only stored here and copied onto the helper client.
	 */
	boolean forSpeedTest;

	public void connect(ConnectConfig lp, boolean initTransClient) throws Exception {
		this.leftPanel = lp;
		this.transClientEnabled = initTransClient;
		// Runs synchronously; any connect or authentication failure propagates to the caller.
		openSession();
	}

	/**
	 * Repeat calls return at once; closing also closes the helper SftpClient that owns the pooled
	 * channels.
	 */
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		AppLog.log("关闭ftp 333 ");
		// The channel is closed before the session it runs on.
		if (sftpChannel != null) {
			sftpChannel.disconnect();
		}
		if (session != null) {
			AppLog.log("关闭ftp 444 ");
			session.disconnect();
			AppLog.log("关闭ftp 555 ");
		}
		AppLog.log("关闭ftp 666 ");
		// The helper has its own session, so closing it ends the pooled channels opened on that
		// session.
		if (currentPath != null) {
			AppLog.log("关闭ftp 777 ");
			currentPath.close();
			AppLog.log("关闭ftp 888 ");
		}
		AppLog.log("关闭ftp 999 ");
	}

	void openSession() throws Exception {
		JSch jsch = new JSch();
		session = jsch.getSession(leftPanel.getUser(), leftPanel.getHost(),
				leftPanel.getPort());
		session.setConfig(SshConstants.SESSION_CONFIG);
		// Must run before session.connect, which is where JSch authenticates.
		JschUserInfo.login(jsch, session, leftPanel);
		UserInfo ui = new JschUserInfo();
		session.setUserInfo(ui);
		session.connect();
		Channel channel = session.openChannel("sftp");
		channel.connect();
		this.sftpChannel = (ChannelSftp) channel;
		// pwd goes through getChannel and ensureConnected, but the session is already connected
		// here, so openSession is not entered again.
		this.homeDir = this.pwd();
		// close() may have run during the blocking connects above; the new session is dropped and
		// no pool is built.
		if (closed) {
			session.disconnect();
			return;
		}
		// The helper client is connected with pooling off, so only the owning client reaches this.
		if (transClientEnabled && !closed) {
			initChannelPool();
		}
	}

	/**
	 * A reconnect reruns openSession in full, including pool setup when enabled. A failure is only
	 * printed, so the caller goes on with the old channel and its own call then fails.
	 */
	synchronized void ensureConnected() {
		if (!session.isConnected()) {
			AppLog.log("连接已断开 !");
			try {
				openSession();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both this and ensureConnected lock the same object; Java locks are reentrant, so the nested
	 * call does not deadlock.
	 */
	public synchronized ChannelSftp getChannel() {
		ensureConnected();
		return this.sftpChannel;
	}

	/**
	 * An empty file is uploaded to the path, so the remote file ends up empty; returns null if the
	 * remote path is not a regular file.
	 */
	public synchronized RemoteFile uploadFile(String path) throws SftpException {
		getChannel().put(new ByteArrayInputStream(new byte[0]), path, ChannelSftp.OVERWRITE);
		RemoteFile statFile = this.statFile(path);
		return statFile;
	}

	public void initChannelPool() throws Exception {
		// The pool channels come from a separate SftpClient with its own session, connected with
		// pooling off so it does not build a pool of its own.
		this.currentPath = new SftpClient();
		this.currentPath.setForSpeedTest(forSpeedTest);
		this.currentPath.connect(leftPanel, false);
		this.channelPool.clear();
		// Channels are opened in the background, so borrowChannel can block in take until the
		// first one arrives. The loop stops at the first JSchException, which leaves the pool with
		// fewer than CHANNEL_LIMIT channels.
		App.executor.execute(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < Settings.CHANNEL_LIMIT; i++) {
					try {
						addChannel();
					} catch (JSchException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
	}

	void addChannel() throws JSchException {
		ChannelSftp cnFtp = currentPath.newChannel();
		// When the owner closed while this channel was opening, the helper SftpClient is closed
		// instead of pooling the channel.
		if (closed) {
			currentPath.close();
			return;
		}
		// add throws IllegalStateException instead of waiting when the queue already holds its
		// capacity.
		this.channelPool.add(cnFtp);
		AppLog.log("连接channel成功 ");
	}

	public synchronized void rename(String oldpath, String newpath) throws SftpException {
		getChannel().rename(oldpath, newpath);
	}

	/** A move on the server (the transfer handlers' drop). */
	public void copy(String oldpath, String newpath) throws SftpException {
		rename(oldpath, newpath);
	}

	/**
	 * Delegates to rename, so both paths are on the server.
	 */
	public void upload(String oldpath, String newpath) throws SftpException {
		rename(oldpath, newpath);
	}

	public synchronized RemoteDirectory makeDirectory(String path) throws SftpException {
		getChannel().mkdir(path);
		RemoteDirectory vDir = this.statDirectory(path);
		return vDir;
	}

	public synchronized void removeDirectory(String path) throws SftpException {
		getChannel().rmdir(path);
	}

	public synchronized void removeFile(String path) throws SftpException {
		getChannel().rm(path);
	}

	public void deleteFile(String path) throws SftpException {
		removeFile(path);
	}

	public synchronized String pwd() throws SftpException {
		return getChannel().pwd();
	}

	/**
	 * SFTP rmdir removes only empty directories, so each directory must come after its contents in
	 * the list, which walkDirectory with addDir gives. The first failing removal throws and leaves
	 * the remaining entries in place.
	 */
	public synchronized void deleteFiles(ArrayList<SftpEntry> listall, MessageDialog dialog) throws SftpException {
		for (int i = 0; i < listall.size(); i++) {
			SftpEntry file = listall.get(i);
			if (file.isDir()) {
				AppLog.log("删除文件夹\n" + file.getPath());
				this.removeDirectory(file.getPath());
			} else {
				dialog.log("删除文件\n" + file.getPath());
				this.removeFile(file.getPath());
			}
		}
	}

	public void listFiles(String path, ArrayList<SftpEntry> listall, MessageDialog dialog, boolean addDir)
			throws SftpException {
		walkDirectory(path, listall, dialog, addDir);
	}

	public void collectFiles(String path, ArrayList<SftpEntry> listall, MessageDialog dialog, boolean addDir)
			throws SftpException {
		walkDirectory(path, listall, dialog, addDir);
	}

	/**
	 * Depth-first. Each directory is added only after its recursion returns, so for /a containing
	 * b/y the list has "/a/b/y" before "/a/b". Directories are recorded with size 0.
	 */
	public synchronized void walkDirectory(String path, ArrayList<SftpEntry> listall, MessageDialog dialog, boolean addDir)
			throws SftpException {
		Vector<LsEntry> list = getChannel().ls(path);
		dialog.log("遍历文件夹\n" + path);
		for (LsEntry entry : list) {
			if (entry.getAttrs().isDir()) {
				if (entry.getFilename().equals(".") || entry.getFilename().equals("..")) {
					continue;
				}
				// Joins without doubling the slash: "/" plus "etc" gives "/etc", and "/home" plus
				// "etc" gives "/home/etc".
				String n = path;
				if (!n.endsWith("/")) {
					n = n + "/";
				}
				n = n + entry.getFilename();
				AppLog.log("遍历文件夹 " + n);
				dialog.log("遍历文件夹\n" + n);
				this.walkDirectory(n, listall, dialog, addDir);
				if (addDir) {
					listall.add(new SftpEntry(n, 0L, true));
				}
			} else {
				// Every entry whose listed attributes are not a directory lands here and is
				// recorded as a file, links included.
				String n = path;
				if (!n.endsWith("/")) {
					n = n + "/";
				}
				n = n + entry.getFilename();
				AppLog.log("发现文件 " + n);
				dialog.log("发现文件\n" + n);
				listall.add(new SftpEntry(n, entry.getAttrs().getSize(), false));
			}
		}
	}

	public RemoteDirectory openDirectory(String path) throws SftpException {
		return statDirectory(path);
	}

	public synchronized RemoteDirectory statDirectory(String path) throws SftpException {
		RemoteDirectory vFile = null;
		SftpATTRS attrs = getChannel().stat(path);
		// stat follows symbolic links, so a link to a directory passes; anything else returns
		// null.
		if (!attrs.isDir()) {
			return vFile;
		}
		vFile = new RemoteDirectory();
		vFile.setLocal(false);
		vFile.setName(FileUtil.getName(path));
		vFile.setPath(path);
		// getMTime is in seconds; the long literal keeps the multiply from overflowing int, for
		// example 1000 s becomes 1000000 ms.
		vFile.setMtime(attrs.getMTime() * 1000L);
		vFile.setPermissions(attrs.getPermissions());
		vFile.setPermissionsString(attrs.getPermissionsString());
		vFile.setOwner(attrs.getUId());
		vFile.setGroup(attrs.getGId());
		return vFile;
	}

	public synchronized RemoteFile statFile(String path) throws SftpException {
		RemoteFile vFile = null;
		SftpATTRS attrs = getChannel().stat(path);
		// Returns null for directories and special files; a link whose target is a regular file
		// passes, because stat follows it.
		if (!attrs.isReg()) {
			return vFile;
		}
		vFile = new RemoteFile();
		vFile.setLocal(false);
		vFile.setName(FileUtil.getName(path));
		vFile.setPath(path);
		vFile.setSize(attrs.getSize());
		vFile.setMtime(attrs.getMTime() * 1000L);
		vFile.setPermissions(attrs.getPermissions());
		vFile.setPermissionsString(attrs.getPermissionsString());
		vFile.setOwner(attrs.getUId());
		return vFile;
	}

	@SuppressWarnings("unchecked")
	public synchronized RemoteDirectory listDirectory(String path) throws SftpException {
		path.equals("/");
		Vector<LsEntry> list = getChannel().ls(path);
		List dl = new Vector();
		List fl = new Vector();
		RemoteDirectory dir = new RemoteDirectory();
		dir.setLocal(false);
		dir.setPath(path);
		ArrayList<String> batchList = new ArrayList<String>();
		// collect symbolic links so their targets can be resolved in one batch
		for (LsEntry entry : list) {
			if (entry.getFilename().equals(".") || entry.getFilename().equals("..")) {
				continue;
			}
			if (entry.getAttrs().isLink()) {
				String n = path;
				if (!n.endsWith("/")) {
					n = n + "/";
				}
				n = n + entry.getFilename();
				batchList.add(n);
			}
		}
		HashMap<String, SftpATTRS> attrList = new HashMap<String, SftpATTRS>();
		for (String n : batchList) {
			try {
				attrList.put(n, getChannel().stat(n));
			} catch (SftpException e) {
			}
		}
		for (LsEntry entry : list) {
			if (entry.getFilename().equals(".") || entry.getFilename().equals("..")) {
				continue;
			}
			SftpATTRS attrs = entry.getAttrs();
			if (attrs.isDir()) {
				RemoteDirectory vdir = new RemoteDirectory();
				vdir.setLocal(false);
				vdir.setName(entry.getFilename());
				String n = path;
				if (!n.endsWith("/")) {
					n = n + "/";
				}
				n = n + entry.getFilename();
				vdir.setPath(n);
				vdir.setMtime(entry.getAttrs().getMTime() * 1000L);
				vdir.setPermissions(entry.getAttrs().getPermissions());
				vdir.setPermissionsString(entry.getAttrs().getPermissionsString());
				vdir.setOwner(entry.getAttrs().getUId());
				vdir.setGroup(entry.getAttrs().getGId());
				dl.add(vdir);
			} else if (entry.getAttrs().isReg()) {
				RemoteFile vFile = new RemoteFile();
				vFile.setLocal(false);
				vFile.setName(entry.getFilename());
				String n = path;
				if (!n.endsWith("/")) {
					n = n + "/";
				}
				n = n + entry.getFilename();
				vFile.setPath(n);
				vFile.setSize(entry.getAttrs().getSize());
				vFile.setMtime(entry.getAttrs().getMTime() * 1000L);
				vFile.setPermissions(entry.getAttrs().getPermissions());
				vFile.setPermissionsString(entry.getAttrs().getPermissionsString());
				vFile.setOwner(entry.getAttrs().getUId());
				vFile.setGroup(attrs.getGId());
				fl.add(vFile);
			} else if (entry.getAttrs().isLink()) {
				String n = path;
				if (!n.endsWith("/")) {
					n = n + "/";
				}
				n = n + entry.getFilename();
				SftpATTRS attrReal = attrList.get(n);
				if (attrReal == null) {
					continue;
				}
				if (attrReal.isDir()) {
					RemoteDirectory vdir = new RemoteDirectory();
					vdir.setLink(true);
					vdir.setLocal(false);
					vdir.setName(entry.getFilename());
					vdir.setPath(n);
					vdir.setMtime(attrReal.getMTime() * 1000L);
					vdir.setPermissions(attrReal.getPermissions());
					vdir.setPermissionsString(attrReal.getPermissionsString());
					vdir.setOwner(entry.getAttrs().getUId());
					vdir.setGroup(attrs.getGId());
					dl.add(vdir);
				} else if (attrReal.isReg()) {
					RemoteFile vFile = new RemoteFile();
					vFile.setLink(true);
					vFile.setLocal(false);
					vFile.setName(entry.getFilename());
					vFile.setPath(n);
					vFile.setSize(attrReal.getSize());
					vFile.setMtime(attrReal.getMTime() * 1000L);
					vFile.setPermissions(attrReal.getPermissions());
					vFile.setPermissionsString(attrReal.getPermissionsString());
					vFile.setOwner(entry.getAttrs().getUId());
					vFile.setGroup(attrs.getGId());
					fl.add(vFile);
				}
			} else {
				RemoteDirectory vdir = new RemoteDirectory();
				vdir.setLocal(false);
				vdir.setName(entry.getFilename());
				String n = path;
				if (!n.endsWith("/")) {
					n = n + "/";
				}
				n = n + entry.getFilename();
				vdir.setPath(n);
				vdir.setMtime(entry.getAttrs().getMTime() * 1000L);
				dl.add(vdir);
			}
		}
		// Directories and files are sorted separately by name using the collation rules of
		// Locale.CHINA.
		Collator cmp = Collator.getInstance(Locale.CHINA);

		Collections.sort(dl, new Comparator() {
			public int compareDirectories(RemoteDirectory o1, RemoteDirectory o2) {
				return cmp.compare(o1.getName(), o2.getName());
			}

			@Override
			public int compare(Object o, Object o1) {
				return compareDirectories((RemoteDirectory) o, (RemoteDirectory) o1);
			}
		});

		Collections.sort(fl, new Comparator() {
			public int compareFiles(RemoteFile o1, RemoteFile o2) {
				return cmp.compare(o1.getName(), o2.getName());
			}

			@Override
			public int compare(Object o, Object o1) {
				return compareFiles((RemoteFile) o, (RemoteFile) o1);
			}
		});
		dir.setFiles(fl);
		dir.setDirs(dl);
		return dir;
	}

	/**
	 * Opens a channel on this client's session without calling ensureConnected; the owner calls it
	 * on the helper client.
	 */
	ChannelSftp newChannel() throws JSchException {
		Channel cn = this.session.openChannel("sftp");
		cn.connect();
		ChannelSftp cnftp = (ChannelSftp) cn;
		return cnftp;
	}

	@Override
	public void onSessionEvent(SessionEvent event) {
	}

	public String getHomeDir() {
		return homeDir;
	}

	public String getHomePath() {
		return homeDir;
	}

	/**
	 * ensureConnected checks only the owner's session, not the helper session that the pooled
	 * channels run on; take blocks until a channel is free.
	 */
	public ChannelSftp borrowChannel() throws InterruptedException {
		ensureConnected();
		return this.channelPool.take();
	}

	/**
	 * put blocks if the queue is full. Each borrowed channel must come back exactly once, or later
	 * borrowers wait forever or puts block.
	 */
	public void releaseChannel(ChannelSftp channelSftp) throws InterruptedException {
		ensureConnected();
		this.channelPool.put(channelSftp);
	}

	public Session getSession() {
		return session;
	}

	/**
	 * Replaces only the session reference; sftpChannel and the pool keep using whatever session
	 * opened them.
	 */
	public void setSession(Session newSession) {
		this.session = newSession;
	}

	public boolean isForSpeedTest() {
		return forSpeedTest;
	}

	public void setForSpeedTest(boolean speedTest) {
		this.forSpeedTest = speedTest;
	}
}
