package seldanex.trans;

/**
 * Hears the transfers' events.
 */
public interface TransEventListener {
	void onTransEvent(TransEvent event);
}
