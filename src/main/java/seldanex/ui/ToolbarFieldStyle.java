package seldanex.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * Styling of the file manager's toolbar text fields.
 */
public class ToolbarFieldStyle {

	/** A transparent field with a thin line below it. */
	public static void applyStyle(JTextField field) {
		field.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(150, 150, 150)),
				BorderFactory.createEmptyBorder(2, 4, 2, 4)));
		field.setOpaque(false);
	}
}
