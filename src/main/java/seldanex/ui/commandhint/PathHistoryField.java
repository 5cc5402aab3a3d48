package seldanex.ui.commandhint;

import com.alee.laf.text.WebTextField;

/** The file manager's visited-paths field; {@link PathHistoryPopup} is its drop-down. */
public class PathHistoryField extends WebTextField {
	private static final long serialVersionUID = 1L;
}
