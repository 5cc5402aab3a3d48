/*
 * Builds a popup of four items whose actions forward to the main window (new tab, full screen,
 * exit) or open the session manager. A type other than MAIN_MENU yields a popup with no items.
 * attachTo wires the popup to a component's mouse press instead of a click, so it opens as the
 * button goes down.
 */
package seldanex.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import seldanex.MainWindow;

/**
 * The main menu that the toolbar's menu button opens.
 */
public class MenuPopup extends JPopupMenu {
	private static final long serialVersionUID = 1L;

	public static final int MAIN_MENU = 1;

	MainWindow mainWindow;

	public MenuPopup(MainWindow mainWindow, int type) {
		this.mainWindow = mainWindow;
		// MAIN_MENU is the only type that gets items; any other value leaves this menu empty.
		if (type == MAIN_MENU) {
			JMenuItem sessions = new JMenuItem("连接管理器");
			add(sessions);
			sessions.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// SessionManagerDialog.open creates its dialog only on the first call and
					// shows that same instance afterwards.
					SessionManagerDialog.open(mainWindow);
				}
			});
			JMenuItem newTab = new JMenuItem("新建标签");
			add(newTab);
			newTab.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mainWindow.createNewTab();
				}
			});
			JMenuItem fullScreen = new JMenuItem("全屏");
			add(fullScreen);
			fullScreen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mainWindow.enterFullScreen();
				}
			});
			addSeparator();
			JMenuItem exit = new JMenuItem("退出");
			add(exit);
			exit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mainWindow.exitApp();
				}
			});
		}
	}

	/** Opens this menu below the component when it is pressed. */
	public void attachTo(Component component) {
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// The offsets are relative to the component, so the top of the menu sits on its
				// bottom edge: for a 24-pixel-high button the menu is shown at (0, 24).
				show(component, 0, component.getHeight());
			}
		});
	}
}
