// Stand-in for JediTerm (not served): sends input to the terminal's shell.
package com.jediterm.terminal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TerminalStarter {

    private final TtyConnector connector;

    public TerminalStarter(TtyConnector connector) {
        this.connector = connector;
    }

    public void sendBytes(byte[] bytes) {
        try {
            connector.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendString(String string) {
        sendBytes(string.getBytes(StandardCharsets.UTF_8));
    }
}
