package seldanex.ui.shortcut.dialog;

import javax.swing.JDialog;

import seldanex.MainWindow;

import seldanex.ui.connect.hotkey.HotKeyPanel;

/**
 * 选项 › 快捷键: the shortcut list. The constructor shows the dialog.
 */
public class ShortcutDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public ShortcutDialog(MainWindow mainWindow) {
		super(mainWindow, "快捷键");
		setContentPane(new HotKeyPanel());
		setSize(400, 300);
		setLocationRelativeTo(mainWindow);
		setVisible(true);
	}
}
