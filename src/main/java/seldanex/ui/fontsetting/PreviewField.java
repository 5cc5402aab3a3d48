package seldanex.ui.fontsetting;

import javax.swing.JLabel;

/**
 * Shows a sample text in the font being chosen.
 */
public class PreviewField extends JLabel {

	private static final long serialVersionUID = 1L;

	public PreviewField(String text) {
		super(text);
	}
}
