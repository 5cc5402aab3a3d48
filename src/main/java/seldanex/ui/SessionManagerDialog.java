package seldanex.ui;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

import seldanex.App;

/**
 * The floating session manager window: the saved connections in their folders. It hides when
 * it loses focus, except while one of its dialogs is open (busy).
 */
public class SessionManagerDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	static SessionManagerDialog dialog;

	SessionListPanel listPanel;
	boolean busy;

	public SessionManagerDialog(Window owner, SessionListPanel listPanel) {
		super(owner);
		setTitle("连接管理器");
		this.listPanel = listPanel;
		listPanel.setFloatDialog(this);
		setContentPane(listPanel);
		setSize(360, 520);
		setLocationRelativeTo(owner);
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowLostFocus(WindowEvent e) {
				if (!busy && e.getOppositeWindow() != null) {
					setVisible(false);
				}
			}
		});
	}

	/** Shows the session manager of the program's session list over the owner. */
	public static void open(Window owner) {
		if (dialog == null) {
			dialog = new SessionManagerDialog(owner, App.getInstance().getSessionListPanel());
		}
		dialog.setVisible(true);
	}

	/** While busy, a dialog opened from here is showing and this window stays. */
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/** Set once a dialog opened from here has changed the connections: the tree is read again. */
	public void setBlocked(boolean blocked) {
		if (blocked) {
			listPanel.getTreePanel().tree.refresh();
		}
	}
}
