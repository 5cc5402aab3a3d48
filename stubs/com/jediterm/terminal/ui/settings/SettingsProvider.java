// Stand-in for JediTerm (not served): terminal settings handed to a new widget.
package com.jediterm.terminal.ui.settings;

public interface SettingsProvider {
}
