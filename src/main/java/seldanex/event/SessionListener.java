package seldanex.event;

/**
 * Receives the SSH session events of the terminals: connected, monitor scanner reset, closed.
 */
public interface SessionListener {

	void onSessionEvent(SessionEvent event);
}
