package seldanex.ui.recentdir;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import seldanex.trans.TransTask;

/**
 * The transfer list's rows, one task each. Events come from the transfer threads, so the rows
 * change on the Swing thread; the counts can be read from any thread.
 */
public class TransTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	final CopyOnWriteArrayList<TransTask> tasks = new CopyOnWriteArrayList<TransTask>();

	public int getRowCount() {
		return tasks.size();
	}

	public int getColumnCount() {
		return 1;
	}

	public Object getValueAt(int row, int column) {
		return getTask(row);
	}

	public TransTask getTask(int row) {
		return tasks.get(row);
	}

	public void addTask(TransTask task) {
		onEdt(() -> {
			if (!tasks.contains(task)) {
				tasks.add(task);
				fireTableRowsInserted(tasks.size() - 1, tasks.size() - 1);
			}
		});
	}

	public void updateTask(TransTask task) {
		onEdt(() -> {
			int i = tasks.indexOf(task);
			if (i >= 0) {
				fireTableRowsUpdated(i, i);
			}
		});
	}

	public void removeTask(TransTask task) {
		onEdt(() -> {
			int i = tasks.indexOf(task);
			if (i >= 0) {
				tasks.remove(i);
				fireTableRowsDeleted(i, i);
			}
		});
	}

	public int getRunningCount() {
		int n = 0;
		for (TransTask t : tasks) {
			if (t.getState() == TransTask.STATE_RUNNING) {
				n++;
			}
		}
		return n;
	}

	/** The first waiting task, or null. */
	public TransTask nextPending() {
		for (TransTask t : tasks) {
			if (t.getState() == TransTask.STATE_WAITING) {
				return t;
			}
		}
		return null;
	}

	static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
