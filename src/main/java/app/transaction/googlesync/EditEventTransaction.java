/*
 * Saves an edited event. If the event has a Google id, the remote event is fetched and its
 * description is updated only when the rebuilt text differs. The event is then saved locally, and
 * the saved event becomes the result. Progress is shown during the run, and the inherited
 * onSuccess does nothing, so no cache is reset here.
 */
package app.transaction.googlesync;

import android.text.TextUtils;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.gson.JsonArray;

import java.io.IOException;

import app.api.callbacks.ImagePicker;
import app.calendar.sync.CalendarEventAdapter;
import app.calendar.sync.GoogleCalendarSync;
import app.log.CrashLogger;
import app.log.EventLogger;
import app.util.AppUtils;

import ru.dalvetix.model.Event;

public class EditEventTransaction extends GoogleTransaction<Event> {
    public Event event;
    public JsonArray extras;

    public EditEventTransaction(Event event, JsonArray extras) {
        this.event = event;
        this.extras = extras;
    }

    @Override
    public Object doInBackground() throws IOException {
        GoogleCalendarSync.log("EditEventTransaction execution");
        EventLogger.instance.log("Google sync", "EditEventTransaction");
        if (!TextUtils.isEmpty(event.getGoogleCalendarId())) {
            com.google.api.services.calendar.model.Event googleEvent = GoogleCalendarSync.sharedInstance.calendarService.events().get("primary", event.getGoogleCalendarId()).execute();
            String newDescription = CalendarEventAdapter.buildDescription(event);
            // TextUtils.equals treats two nulls as equal, so an unchanged or still-empty
            // description sends no update request.
            if (!TextUtils.equals(googleEvent.getDescription(), newDescription)) {
                googleEvent.setDescription(newDescription);
                try {
                    GoogleCalendarSync.sharedInstance.calendarService.events().update("primary", event.getGoogleCalendarId(), googleEvent).execute();
                } catch (GoogleJsonResponseException e) {
                    CrashLogger.instance.logException(e);
                }
            }
        }

        // Busy events use saveBusyEvent, and every other kind goes through saveEvent with the
        // extras.
        return event.getKindOrDefault() == Event.EventType.busy ? ImagePicker.saveBusyEvent(event) : ImagePicker.saveEvent(event, false, extras);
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
