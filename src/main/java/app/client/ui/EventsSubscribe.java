package app.client.ui;

import java.io.IOException;

import app.calendar.sync.GoogleCalendarSync;

import m.b_2;
import m.e_2;

import ru.dalvetix.model.Event;

/**
 * Fetches this event from the primary Google Calendar by its stored id and emits it before
 * completing. An IOException is passed to the subscriber instead.
 */
public class EventsSubscribe implements m.a_2.a_3 {
    public final Event event;

    public EventsSubscribe(SessionEditFragment fragment, Event event) {
        this.event = event;
    }

    @Override
    public void call(Object o) {
        b_2 subscriber = (e_2) o;
        try {
            subscriber.a(
                    GoogleCalendarSync.instance
                            .calendarService
                            .events()
                            .get("primary", event.getGoogleCalendarId())
                            .execute()
            );
            subscriber.onCompleted();
        } catch (IOException e) {
            subscriber.a(e);
        }

    }
}
