/*
 * Cancels a local event and its Google Calendar copy on a worker while progress is shown. The
 * remote event is deleted only when it exists, is not cancelled, and its source title equals the
 * local id as text. The local delete runs either way, and cleanup then hides progress and requests
 * a sync.
 */
package app.transaction.googlesync;

import android.text.TextUtils;

import java.io.IOException;

import app.api.callbacks.ImagePicker;
import app.calendar.sync.GoogleCalendarSync;
import app.log.EventLogger;
import app.sms2.SmsServiceManager;
import app.util.AppUtils;
import app.util.EventCache;

import ru.dalvetix.model.Event;

public class CancelEventTransaction<Void> extends GoogleTransaction {
    public Event event;

    public CancelEventTransaction(Event event) {
        this.event = event;
    }

    @Override
    public void onSuccess() {
        // reset cache
        EventCache.getInstance().invalidateCache(event.date);
    }

    @Override
    public Void doInBackground() {
        EventLogger.instance.log("Google sync", "CancelEventTransaction");
        GoogleCalendarSync.log("CancelEventTransaction execution");
        try {
            if (!TextUtils.isEmpty(event.getGoogleCalendarId())) {
                com.google.api.services.calendar.model.Event googleEvent = GoogleCalendarSync.sharedInstance.calendarService.events().get("primary", event.getGoogleCalendarId()).execute();
                // For event.id 42, the source title must be exactly "42", otherwise the Google
                // event is left alone.
                if (googleEvent != null && !"cancelled".equals(googleEvent.getStatus())
                        && googleEvent.getSource() != null
                        && !TextUtils.isEmpty(googleEvent.getSource().getTitle())
                        && googleEvent.getSource().getTitle().equals(Integer.toString(event.id))) {
                    GoogleCalendarSync.sharedInstance.deleteCalendarEvent(event);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // onSuccess reads the date from the object returned here, not from the one passed in.
        event = ImagePicker.deleteLocalEvent(event);

        // This throw sends the transaction to onError after the local delete has already run, so
        // onSuccess and its cache reset are skipped.
        if (SmsServiceManager.instance == null) {
            throw new NullPointerException();
        }
        return null;
    }

    @Override
    public void onCleanup() {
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
