package seldanex.trans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.Settings;

/**
 * The queue of uploads and downloads: it runs up to {@link Settings#CHANNEL_LIMIT} at once,
 * starts the next when one ends, and tells its listeners (the transfer list) of every change.
 */
public class TransManager {
	ArrayList<TransTask> tasks = new ArrayList<>();
	CopyOnWriteArrayList<TransEventListener> listeners = new CopyOnWriteArrayList<>();
	/** Per local file name, the files (connection and remote path) that got a number for it. */
	HashMap<String, ArrayList<String>> fileNumbers = new HashMap<>();

	public void addTask(TransTask task) {
		synchronized (this) {
			tasks.add(task);
		}
		fire(new TransEvent(TransEvent.TYPE_START, task));
		startNext();
	}

	synchronized void startNext() {
		int running = 0;
		for (TransTask t : tasks) {
			if (t.getState() == TransTask.STATE_RUNNING) {
				running++;
			}
		}
		for (TransTask t : tasks) {
			if (running >= Settings.CHANNEL_LIMIT) {
				break;
			}
			if (t.getState() == TransTask.STATE_WAITING) {
				t.resume();
				running++;
			}
		}
	}

	void fire(TransEvent event) {
		for (TransEventListener l : listeners) {
			l.onTransEvent(event);
		}
		if (event.getType() == TransEvent.TYPE_COMPLETE) {
			synchronized (this) {
				tasks.remove(event.getTask());
			}
			startNext();
		}
	}

	public synchronized ArrayList<TransTask> getTasks() {
		return new ArrayList<>(tasks);
	}

	public void addListener(TransEventListener l) {
		listeners.add(l);
	}

	/** The download folder the transfer list shows and keeps in the settings. */
	public String getDownloadDir() {
		return App.getInstance().getAppConfig().getDownloadPath();
	}

	/** 0 for the first file of that name; the same file keeps its number. */
	public synchronized int getFileNumber(String name, String remotePath, ConnectConfig session) {
		ArrayList<String> list = fileNumbers.get(name);
		if (list == null) {
			return 0;
		}
		int i = list.indexOf(session.getId() + ":" + remotePath);
		return i >= 0 ? i : list.size();
	}

	public synchronized void addFileNumber(String name, String remotePath, ConnectConfig session, int num) {
		ArrayList<String> list = fileNumbers.computeIfAbsent(name, k -> new ArrayList<>());
		if (!list.contains(session.getId() + ":" + remotePath)) {
			list.add(session.getId() + ":" + remotePath);
		}
	}
}
