package seldanex.keymap;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The text a key stroke is shown with, e.g. "Ctrl+Shift+T".
 */
public class KeyStrokeText {

	public static String format(KeyStroke ks) {
		if (ks == null) {
			return "";
		}
		String modifiers = KeyEvent.getModifiersExText(ks.getModifiers());
		String key = KeyEvent.getKeyText(ks.getKeyCode());
		// A modifier pressed alone is its own key text.
		if (modifiers.isEmpty() || modifiers.equals(key)) {
			return key;
		}
		return modifiers + "+" + key;
	}
}
