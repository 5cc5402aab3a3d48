package seldanex.event;

/**
 * Receives the SSH session events of the terminals: connected, monitor scanner reset, closed.
 */
public interface Listener {

	void onSessionEvent(SessionEvent event);
}
