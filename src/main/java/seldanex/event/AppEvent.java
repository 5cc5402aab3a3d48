package seldanex.event;

/** An application event handed to every seldanex.AppEventListener by App.fireEvent. */
public class AppEvent {
}
