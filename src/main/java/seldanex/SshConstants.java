package seldanex;

import java.util.Properties;

/**
 * Settings shared by every SSH session the program opens.
 */
public class SshConstants {

    /** Handed to TerminalSession.start(int); -1 keeps the terminal's defaults. */
    public static int fontSizeIndex = -1;

    /** For Session.setConfig: connect to hosts whose key is not yet known. */
    public static final Properties SESSION_CONFIG = new Properties();

    static {
        SESSION_CONFIG.put("StrictHostKeyChecking", "no");
    }
}
