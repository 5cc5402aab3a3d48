// Stand-in for JediTerm (not served): an entry of a terminal's context menu.
package com.jediterm.terminal.ui;

public class TerminalAction {
}
