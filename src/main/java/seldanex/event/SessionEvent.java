package seldanex.event;

import com.jediterm.terminal.ui.TerminalSession;

/**
 * One SSH session event: its type and the terminal session it concerns.
 */
public class SessionEvent {

	public static final int TYPE_CONNECTED = 1;
	public static final int TYPE_SCANNER_RESET = 2;
	public static final int TYPE_CLOSED = 3;

	int type;
	TerminalSession session;

	public SessionEvent(int type, TerminalSession session) {
		this.type = type;
		this.session = session;
	}

	public int getType() {
		return type;
	}

	public TerminalSession getSession() {
		return session;
	}
}
