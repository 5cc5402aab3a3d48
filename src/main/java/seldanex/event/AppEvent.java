package seldanex.event;

/** An application event handed to every seldanex.EventSink by App.fireEvent. */
public class AppEvent {
}
