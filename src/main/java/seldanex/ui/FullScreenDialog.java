package seldanex.ui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

import com.jediterm.terminal.ui.JediTermWidget;

import seldanex.MainWindow;

/**
 * Shows one terminal over the whole screen. The full-screen shortcut or closing the window gives the
 * terminal back to its tab (MainWindow.leaveFullScreen).
 */
public class FullScreenDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public FullScreenDialog(MainWindow mainWindow) {
		super(mainWindow);
		setUndecorated(true);
		getContentPane().setLayout(new BorderLayout());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				mainWindow.leaveFullScreen();
			}
		});
	}

	/** Moves the widget into this window and shows it over the main window's screen. */
	public void showTerminal(JediTermWidget widget) {
		getContentPane().add(widget, BorderLayout.CENTER);
		setBounds(getOwner().getGraphicsConfiguration().getBounds());
		setVisible(true);
		widget.requestFocus_panel();
	}

	public void hideTerminal() {
		setVisible(false);
		getContentPane().removeAll();
	}
}
