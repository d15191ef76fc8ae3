/*
 * Moves an event to a new time slot in three stages. It fetches the source's Google event, deletes
 * it, and rewrites the fetched copy with the target's times and text. It then replaces the local
 * event. If the copy is still live, it inserts it as a new Google event and saves the local event
 * again with the new Google id. The returned event becomes the result, and on success both the old
 * and new dates are invalidated in the cache and a sync is requested.
 */
package app.transaction.googlesync;

import android.text.TextUtils;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.TimeZone;
import java.util.UUID;

import app.api.callbacks.ImagePicker;
import app.calendar.sync.CalendarEventAdapter;
import app.calendar.sync.GoogleCalendarSync;
import app.log.CrashLogger;
import app.log.EventLogger;
import app.util.AppUtils;
import app.util.EventCache;

import ru.dalvetix.model.Event;

public class MoveEventTransaction extends GoogleTransaction<Event> {
    public Event sourceEvent;
    public Event targetEvent;
    public JsonArray extras;

    public MoveEventTransaction(Event sourceEvent, Event targetEvent, JsonArray extras) {
        this.sourceEvent = sourceEvent;
        this.targetEvent = targetEvent;
        this.extras = extras;
    }

    @Override
    public void onSuccess() {
        // reset cache
        EventCache.getInstance().invalidateCache(sourceEvent.date);
        EventCache.getInstance().invalidateCache(targetEvent.date);

        // request sync
        GoogleCalendarSync.sharedInstance.requestSync();
    }

    @Override
    public Object doInBackground() throws IOException {
        EventLogger.instance.log("Google sync", "MoveEventTransaction");
        GoogleCalendarSync.log("MoveEventTransaction execution");

        // update event on google
        com.google.api.services.calendar.model.Event googleEvent = null;
        if (!TextUtils.isEmpty(sourceEvent.getGoogleCalendarId())) {
            try {
                googleEvent = GoogleCalendarSync.sharedInstance.calendarService.events().get("primary", sourceEvent.getGoogleCalendarId()).execute();

                // The busy kind carries over only when the source has a Google id and the fetch
                // succeeded. The choice of replace call below checks the source kind separately.
                if (sourceEvent.getKindOrDefault() == Event.EventType.busy) {
                    targetEvent.kind = Event.EventType.busy;
                }

                if (googleEvent != null && !"cancelled".equals(googleEvent.getStatus())) {
                    // delete source google event
                    GoogleCalendarSync.sharedInstance.deleteCalendarEvent(sourceEvent);
                    // set new date
                    googleEvent.setStart(new EventDateTime()
                            .setDateTime(new DateTime(targetEvent.getStartCalendar().getTimeInMillis()))
                            .setTimeZone(TimeZone.getDefault().getID()));
                    googleEvent.setEnd(new EventDateTime()
                            .setDateTime(new DateTime(targetEvent.getEndCalendar().getTimeInMillis()))
                            .setTimeZone(TimeZone.getDefault().getID()));
                    // remove other params
                    googleEvent.setId("");
                    googleEvent.setICalUID("UID:" + UUID.randomUUID().toString() + "@appointly.example");
                    googleEvent.setSummary(CalendarEventAdapter.buildTitle(targetEvent));
                    if (targetEvent.getKindOrDefault() != Event.EventType.busy) {
                        googleEvent.setDescription(CalendarEventAdapter.buildDescription(targetEvent));
                    }
                }
            } catch (GoogleJsonResponseException e) {
                CrashLogger.instance.logException(e);
                googleEvent = null;
            }
        }

        // A cancelled Google event keeps the old link: the target gets the source's Google id and
        // fromMoiprofi flag. A null or live Google event clears the target's id, and a live one
        // gets its new id after the insert.
        if (googleEvent != null && "cancelled".equals(googleEvent.getStatus())) {
            // restore old google calendar id
            targetEvent.setGoogleCalendarId(sourceEvent.getGoogleCalendarId());
            targetEvent.setFromMoiprofi(Boolean.valueOf(sourceEvent.isFromMoiprofi()));
        } else {
            targetEvent.setGoogleCalendarId(null);
        }

        Event event = null;

        // The argument order differs: replaceBusyEvent takes (source, target), while replaceEvent
        // takes (target, source, extras).
        if (sourceEvent.getKindOrDefault() == Event.EventType.busy) {
            event = ImagePicker.replaceBusyEvent(sourceEvent, targetEvent);
        } else {
            event = ImagePicker.replaceEvent(targetEvent, sourceEvent, extras);
        }

        // insert event to google calendar only if it already exists
        if (googleEvent != null && !"cancelled".equals(googleEvent.getStatus())) {
            // The source id is rewritten only when the fetched event has a source, and it is set
            // to the id of the event returned by the replace.
            if (googleEvent.getSource() != null) {
                CalendarEventAdapter.setSourceId(googleEvent, event.id);
            }
            // An IOException here reaches onError after the local replace has already been saved.
            com.google.api.services.calendar.model.Event insertEvent = GoogleCalendarSync.sharedInstance.calendarService.events().insert("primary", googleEvent).execute();
            // and set new google_calendar_event_id
            event.setGoogleCalendarId(insertEvent.getId());
            // local persist
            if (event.getKindOrDefault() == Event.EventType.busy) {
                // This second save stores the new Google id, and regular events are saved with
                // null extras here.
                event = ImagePicker.saveBusyEvent(event);
            } else {
                event = ImagePicker.saveEvent(event, false, null);
            }
        }
        return event;
    }

    @Override
    public void onCleanup() {
        AppUtils.hideProgress(false);
    }

    @Override
    public void onStart() {
        // set progress
        AppUtils.showProgress(false);
    }
}
