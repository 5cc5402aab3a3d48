/*
 * Holds the shortcuts for three main-window actions. The constructor sets their defaults, lets
 * saved keys from the properties file replace them, and registers the map with the global keyboard
 * focus manager so it sees key events before the focused component. A key press, while the main
 * window or a full-screen dialog is focused, that matches a bound key runs that action and is
 * consumed. save writes every key back, with an empty value for an unbound action.
 */
package seldanex.keymap;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.KeyStroke;

import seldanex.App;
import seldanex.FileUtil;
import seldanex.MainWindow;
import seldanex.ui.FullScreenDialog;
import seldanex.ui.tabs.TabContent;

/**
 * The shortcuts of the main window (shortcut.properties in the data folder). A key pressed while the
 * main window or its full-screen window has the focus runs the action bound to it.
 */
public class KeyMap implements KeyEventDispatcher {

	public static final String NEW_TAB = "newTab";
	public static final String CLOSE_TAB = "closeTab";
	public static final String FULL_SCREEN = "fullScreen";

	List<HotKey> hotKeys = new ArrayList<HotKey>();

	public KeyMap() {
		hotKeys.add(new HotKey(NEW_TAB, "新建标签", KeyStroke.getKeyStroke("ctrl shift T")));
		hotKeys.add(new HotKey(CLOSE_TAB, "关闭标签", KeyStroke.getKeyStroke("ctrl shift W")));
		hotKeys.add(new HotKey(FULL_SCREEN, "全屏", KeyStroke.getKeyStroke("F11")));
		// Loading after the defaults lets saved keys win; an action missing from the file keeps
		// its default.
		load();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
	}

	public List<HotKey> getHotKeys() {
		return hotKeys;
	}

	public HotKey getHotKey(String actionId) {
		for (HotKey hotKey : hotKeys) {
			if (hotKey.getActionId().equals(actionId)) {
				return hotKey;
			}
		}
		return null;
	}

	/**
	 * actionId must be one of the three constants, since getHotKey returns null for any other.
	 */
	public void updateKey(String actionId, KeyStroke key) {
		getHotKey(actionId).setKey(key);
	}

	File getFile() {
		return new File(App.getDataDir(), "shortcut.properties");
	}

	void load() {
		Properties props = FileUtil.loadProperties(getFile());
		for (HotKey hotKey : hotKeys) {
			String value = props.getProperty(hotKey.getActionId());
			if (value != null) {
				// An empty value, as save writes for an unbound key, parses to null, so the action
				// stays unbound.
				hotKey.setKey(KeyStroke.getKeyStroke(value));
			}
		}
	}

	public void save() {
		Properties props = new Properties();
		for (HotKey hotKey : hotKeys) {
			// A KeyStroke's toString, such as "ctrl shift pressed T", is a form getKeyStroke
			// parses back in load.
			props.setProperty(hotKey.getActionId(), hotKey.getKey() == null ? "" : hotKey.getKey().toString());
		}
		FileUtil.saveProperties(props, getFile());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		MainWindow mainWindow = App.getInstance().getMainWindow();
		Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
		// Key releases and typed events, and keys aimed at any other window such as the editor,
		// pass through untouched.
		if (e.getID() != KeyEvent.KEY_PRESSED || mainWindow == null
				|| (window != mainWindow && !(window instanceof FullScreenDialog))) {
			return false;
		}
		KeyStroke key = KeyStroke.getKeyStrokeForEvent(e);
		for (HotKey hotKey : hotKeys) {
			// Unbound hotkeys hold null, which never equals a key stroke, so they never match.
			if (key.equals(hotKey.getKey())) {
				runAction(mainWindow, hotKey.getActionId());
				// Returning true consumes the event so the focused component does not also receive
				// it.
				return true;
			}
		}
		return false;
	}

	void runAction(MainWindow mainWindow, String actionId) {
		if (NEW_TAB.equals(actionId)) {
			mainWindow.createNewTab();
		} else if (CLOSE_TAB.equals(actionId)) {
			TabContent tab = mainWindow.getTabBar().getSelectedTab();
			if (tab != null) {
				mainWindow.getTabBar().closeTab(tab);
			}
		} else if (FULL_SCREEN.equals(actionId)) {
			// The same key toggles: it leaves full screen when the dialog is showing and enters it
			// otherwise.
			if (mainWindow.getFullScreenDialog() != null && mainWindow.getFullScreenDialog().isVisible()) {
				mainWindow.leaveFullScreen();
			} else {
				mainWindow.enterFullScreen();
			}
		}
	}
}
