package seldanex.trans;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import seldanex.App;

/**
 * Watches local copies of remote files opened for editing: when one is saved, its upload task runs
 * again and puts it back.
 */
public class UploadWatcher implements TransEventListener {
	HashMap<String, TransTask> uploads = new HashMap<>();
	HashMap<String, Long> times = new HashMap<>();
	boolean started;

	public synchronized void watch(String localPath, TransTask upload) {
		uploads.put(localPath, upload);
		times.put(localPath, new File(localPath).lastModified());
		if (!started) {
			started = true;
			App.getInstance().getTaskManager().addListener(this);
			App.executor.execute(() -> {
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					check();
				}
			});
		}
	}

	synchronized void check() {
		for (Map.Entry<String, TransTask> e : uploads.entrySet()) {
			long m = new File(e.getKey()).lastModified();
			// the copy is still being downloaded
			if (busy(e.getKey())) {
				times.put(e.getKey(), m);
			} else if (m != times.get(e.getKey()) && m != 0
					&& !App.getInstance().getTaskManager().getTasks().contains(e.getValue())) {
				// a save during an upload waits for the next look
				times.put(e.getKey(), m);
				e.getValue().reset();
				App.getInstance().getTaskManager().addTask(e.getValue());
			}
		}
	}

	boolean busy(String localPath) {
		for (TransTask t : App.getInstance().getTaskManager().getTasks()) {
			if (t.isDownload() && t.getLocalPath().equals(localPath)) {
				return true;
			}
		}
		return false;
	}

	/** A finished download of a watched copy is its new unchanged state. */
	@Override
	public synchronized void onTransEvent(TransEvent event) {
		TransTask t = event.getTask();
		if (event.getType() == TransEvent.TYPE_COMPLETE && t.isDownload() && uploads.containsKey(t.getLocalPath())) {
			times.put(t.getLocalPath(), new File(t.getLocalPath()).lastModified());
		}
	}
}
