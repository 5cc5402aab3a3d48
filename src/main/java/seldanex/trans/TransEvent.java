package seldanex.trans;

/**
 * A change of one transfer: queued (start), running (add), progress (update), ended (complete:
 * done, failed or cancelled), taken off (remove).
 */
public class TransEvent {
	public static final int TYPE_START = 1;
	public static final int TYPE_ADD = 2;
	public static final int TYPE_UPDATE = 3;
	public static final int TYPE_COMPLETE = 4;
	public static final int TYPE_REMOVE = 5;

	int type;
	TransTask task;

	public TransEvent(int type, TransTask task) {
		this.type = type;
		this.task = task;
	}

	public int getType() {
		return type;
	}

	public TransTask getTask() {
		return task;
	}
}
