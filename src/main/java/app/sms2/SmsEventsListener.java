/*
 * Receives loaded events and does nothing with them; its only effect is to throw
 * NullPointerException when SmsServiceManager.instance has not been set by init.
 */
package app.sms2;

import java.util.List;
import java.util.Objects;

import app.util.EventCache;

import ru.dalvetix.model.Event;

public final class SmsEventsListener implements EventCache.EventsListener {
    @Override
    public void onEventsLoaded(List<Event> events) {
        Objects.requireNonNull(SmsServiceManager.instance);
    }
}
