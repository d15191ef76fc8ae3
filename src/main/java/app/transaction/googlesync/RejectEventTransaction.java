/*
 * Rejects an event. It deletes the event's Google Calendar copy when it has a Google id, then
 * rejects it locally and returns the outcome as the result. Progress is shown meanwhile, and a
 * sync is requested in cleanup.
 */
package app.transaction.googlesync;

import android.text.TextUtils;

import java.io.IOException;

import app.api.callbacks.ImagePicker;
import app.calendar.sync.GoogleCalendarSync;
import app.log.CrashLogger;
import app.log.EventLogger;
import app.util.AppUtils;

import ru.dalvetix.model.Event;

public class RejectEventTransaction extends GoogleTransaction<Event> {
    public Event event;

    public RejectEventTransaction(Event event) {
        this.event = event;
    }

    @Override
    public Object doInBackground() {
        EventLogger.instance.log("Google sync", "RejectEventTransaction");
        GoogleCalendarSync.log("RejectEventTransaction execution");
        if (!TextUtils.isEmpty(event.getGoogleCalendarId())) {
            // A failed remote delete is only logged, and the local reject still runs.
            try {
                GoogleCalendarSync.sharedInstance.deleteCalendarEvent(event);
            } catch (IOException e) {
                CrashLogger.instance.logException(e);
            }
        }

        // result is assigned here and again by execute with the same returned value.
        result = ImagePicker.rejectEvent(event);
        return result;
    }

    @Override
    public void onCleanup() {
        // Cleanup runs after success or error, so the sync is requested either way.
        AppUtils.hideProgress(false);

        // request sync
        GoogleCalendarSync.sharedInstance.requestSync();
    }

    @Override
    public void onStart() {
        // set progress
        AppUtils.showProgress(false);
    }
}
