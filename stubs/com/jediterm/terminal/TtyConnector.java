// Stand-in for JediTerm (not served): the terminal's link to a remote shell.
package com.jediterm.terminal;

import com.jcraft.jsch.Session;
import java.io.IOException;
import seldanex.ConnectConfig;

public interface TtyConnector {

    /** Opens the link; throws with the reason when the host or the login refuses. */
    void init() throws Exception;

    /** Reads what the shell prints; -1 once the link is closed. */
    int read(char[] buf, int offset, int length) throws IOException;

    void write(byte[] bytes) throws IOException;

    void resize(int columns, int rows, int width, int height);

    boolean isConnected();

    boolean isConnecting();

    /** Waits for the shell to end and gives its exit status. */
    int waitFor() throws InterruptedException;

    void close();

    Session getSession();

    ConnectConfig getConnectConfig();
}
