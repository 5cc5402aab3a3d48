package seldanex.keymap;

import javax.swing.KeyStroke;

/**
 * One shortcut: an action of the main window and the key that runs it (null: none).
 */
public class HotKey {

	String actionId;
	String action;
	KeyStroke key;

	public HotKey(String actionId, String action, KeyStroke key) {
		this.actionId = actionId;
		this.action = action;
		this.key = key;
	}

	public String getActionId() {
		return actionId;
	}

	public String getAction() {
		return action;
	}

	public KeyStroke getKey() {
		return key;
	}

	public void setKey(KeyStroke key) {
		this.key = key;
	}
}
