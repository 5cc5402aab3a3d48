package seldanex.trans;

import java.io.File;

import com.jcraft.jsch.ChannelSftp;

import seldanex.sftp.SftpClient;
import com.jcraft.jsch.SftpProgressMonitor;

import seldanex.App;
import seldanex.ConnectConfig;

/**
 * One upload or download of a file over a pooled SFTP channel of the connection, with progress;
 * it can be paused, resumed (the transfer goes on where it stopped) and cancelled.
 */
public class TransTask implements SftpProgressMonitor, Runnable {
	public static final int STATE_WAITING = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_DONE = 3;
	public static final int STATE_ERROR = 4;
	public static final int STATE_CANCELLED = 5;

	/** Bytes per second of a running transfer. */
	public static class Speed {
		long bytes;

		public long getBytes() {
			return bytes;
		}
	}

	SftpClient client;
	ConnectConfig session;
	String srcBase;
	String dstBase;
	String srcPath;
	String dstPath;
	boolean download;
	String title;
	long size;
	volatile long progress;
	long startTime;
	long startProgress;
	long lastUpdate;
	Speed speed = new Speed();
	boolean autoOpen;
	TransEventListener listener;
	volatile int state = STATE_WAITING;
	final Object runLock = new Object();

	public TransTask(SftpClient client, ConnectConfig session, String srcBase, String dstBase, String srcPath, String dstPath,
			boolean download) {
		this.client = client;
		this.session = session;
		this.srcBase = srcBase;
		this.dstBase = dstBase;
		this.srcPath = srcPath;
		this.dstPath = dstPath;
		this.download = download;
		this.title = new File(srcPath).getName();
	}

	/** Starts a waiting or paused task in the background. */
	public synchronized void resume() {
		if (state == STATE_WAITING || state == STATE_PAUSED) {
			App.executor.execute(this);
		}
	}

	public synchronized void pause() {
		if (state == STATE_RUNNING || state == STATE_WAITING) {
			state = STATE_PAUSED;
		}
	}

	public void cancel() {
		int old;
		synchronized (this) {
			old = state;
			if (old == STATE_DONE || old == STATE_ERROR || old == STATE_CANCELLED) {
				return;
			}
			state = STATE_CANCELLED;
		}
		// a running transfer ends on its next progress call and reports then
		if (old != STATE_RUNNING) {
			fire(TransEvent.TYPE_COMPLETE);
		}
	}

	/** Back to waiting, from the start (a watched file is uploaded again). */
	public synchronized void reset() {
		state = STATE_WAITING;
		progress = 0;
	}

	@Override
	public void run() {
		synchronized (runLock) {
			synchronized (this) {
				if (state != STATE_WAITING && state != STATE_PAUSED) {
					return;
				}
				state = STATE_RUNNING;
			}
			fire(TransEvent.TYPE_ADD);
			int mode = progress > 0 ? ChannelSftp.RESUME : ChannelSftp.OVERWRITE;
			ChannelSftp channel = null;
			try {
				channel = client.borrowChannel();
				if (download) {
					new File(dstPath).getAbsoluteFile().getParentFile().mkdirs();
					channel.get(srcPath, dstPath, this, mode);
				} else {
					channel.put(srcPath, dstPath, this, mode);
				}
				synchronized (this) {
					if (state == STATE_RUNNING) {
						state = STATE_DONE;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				synchronized (this) {
					if (state == STATE_RUNNING) {
						state = STATE_ERROR;
					}
				}
			} finally {
				if (channel != null) {
					try {
						client.releaseChannel(channel);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (state == STATE_PAUSED) {
				fire(TransEvent.TYPE_UPDATE);
				return;
			}
			fire(TransEvent.TYPE_COMPLETE);
		}
	}

	void fire(int type) {
		TransEvent event = new TransEvent(type, this);
		if (listener != null) {
			listener.onTransEvent(event);
		}
		App.getInstance().getTaskManager().fire(event);
	}

	@Override
	public void init(int op, String src, String dest, long max) {
		if (max > 0) {
			size = max;
		}
		startTime = System.currentTimeMillis();
		startProgress = progress;
	}

	/** Returns false to stop the transfer (paused or cancelled). */
	@Override
	public boolean count(long count) {
		progress += count;
		long ms = System.currentTimeMillis() - startTime;
		if (ms > 0) {
			speed.bytes = (progress - startProgress) * 1000 / ms;
		}
		// at most five progress events a second
		if (System.currentTimeMillis() - lastUpdate > 200) {
			lastUpdate = System.currentTimeMillis();
			fire(TransEvent.TYPE_UPDATE);
		}
		return state == STATE_RUNNING;
	}

	@Override
	public void end() {
	}

	public int getState() {
		return state;
	}

	public boolean isFinished() {
		return state == STATE_DONE;
	}

	public boolean isDownload() {
		return download;
	}

	public String getLocalPath() {
		return download ? dstPath : srcPath;
	}

	public String getRemotePath() {
		return download ? srcPath : dstPath;
	}

	public String getTitle() {
		return title;
	}

	public void setDisplayName(String name) {
		this.title = name;
	}

	public long getTotalSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getPercent() {
		return size > 0 ? (int) (progress * 100 / size) : (state == STATE_DONE ? 100 : 0);
	}

	public Speed getSpeed() {
		return speed;
	}

	public boolean isExpanded() {
		return false;
	}

	/** Opened when done (by the transfer list): a file opened from the file manager. */
	public boolean isAutoOpen() {
		return autoOpen;
	}

	public void setAutoOpen(boolean autoOpen) {
		this.autoOpen = autoOpen;
	}

	public void setListener(TransEventListener listener) {
		this.listener = listener;
	}

	public ConnectConfig getSession() {
		return session;
	}
}
