/*
 * Fetches one event from the signed-in user's primary Google Calendar, using the event's stored
 * Google Calendar id. The result is emitted once and then the stream completes, or an IOException
 * is emitted as an error.
 */
package app.client.ui;

import java.io.IOException;

import app.calendar.sync.GoogleCalendarSync;

import rx.Observer;
import rx.Subscriber;
import rx.Observable;

import ru.dalvetix.model.Event;

public class EventsSubscribe implements Observable.OnSubscribe {
    public final Event event;

    public EventsSubscribe(SessionEditFragment fragment, Event event) {
        this.event = event;
    }

    @Override
    public void call(Object o) {
        Observer subscriber = (Subscriber) o;
        // The request runs on whatever thread subscribes, because execute() blocks until the
        // calendar service replies.
        try {
            subscriber.onNext(
                    GoogleCalendarSync.sharedInstance
                            .calendarService
                            .events()
                            .get("primary", event.getGoogleCalendarId())
                            .execute()
            );
            subscriber.onCompleted();
        } catch (IOException e) {
            subscriber.onError(e);
        }

    }
}
