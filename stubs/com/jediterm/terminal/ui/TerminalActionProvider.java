// Stand-in for JediTerm (not served): a chain of context-menu action sources.
package com.jediterm.terminal.ui;

import java.util.List;

public interface TerminalActionProvider {

    List<TerminalAction> getActions();

    TerminalActionProvider getNextProvider();

    void setNextProvider(TerminalActionProvider provider);
}
