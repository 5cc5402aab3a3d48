package seldanex;

import seldanex.event.AppEvent;

/** A part that is told of application events (App.addEventListener). */
public interface AppEventListener {
	void handleEvent(AppEvent event);
}
