// Stand-in for JediTerm (not served): the default terminal settings.
package com.jediterm.terminal.ui.settings;

public class DefaultTabbedSettingsProvider implements SettingsProvider {
}
