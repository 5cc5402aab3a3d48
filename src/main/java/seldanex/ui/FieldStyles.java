package seldanex.ui;

import com.alee.laf.text.WebTextField;

/**
 * The look of a flat text field in a tool bar: no focus ring, no shade.
 */
public class FieldStyles {

	public static void applyStyle(WebTextField field) {
		field.setDrawFocus(false);
		field.setDrawShade(false);
	}
}
