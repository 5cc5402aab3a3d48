// Stand-in for JediTerm (not served): one shell run in a terminal widget.
package com.jediterm.terminal.ui;

import com.jediterm.terminal.TtyConnector;

public class TerminalSession {

    private final JediTermWidget widget;
    private final TtyConnector connector;

    TerminalSession(JediTermWidget widget, TtyConnector connector) {
        this.widget = widget;
        this.connector = connector;
    }

    /** Connects in the background and shows the shell; the option is not used (-1: defaults). */
    public void start(int option) {
        widget.start(this);
    }

    public JediTermWidget getWidget() {
        return widget;
    }

    public TtyConnector getTtyConnector() {
        return connector;
    }
}
