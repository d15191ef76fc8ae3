/*
 * Unlinks local events from Google Calendar over roughly the next six months while a progress
 * dialog is shown. execute lists the Google events and server events for that window and pairs
 * each server event whose id equals a Google event's source id. It deletes those Google events and
 * clears the links, then clears the links on the remaining server events and deletes their active
 * busy ones locally. Progress steps go through a Handler so dialog access stays on its thread, and
 * the dates touched by the local-only steps are invalidated in onCleanup. The fixed id makes
 * submit refuse a second run while one is queued or running.
 */
package app.transaction.googlesync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;
import com.leeloostore.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import app.api.callbacks.ImagePicker;
import app.api.callbacks.RequestManager;
import app.calendar.sync.CalendarEventAdapter;
import app.calendar.sync.GoogleCalendarSync;
import app.log.CrashLogger;
import app.log.EventLogger;
import app.transaction.Transaction;
import app.util.AppUtils;
import app.util.EventCache;

import retrofit.RetrofitError;

public class ReverseGoogleSyncTransaction extends Transaction {
    public Calendar calendarService;
    public Handler handler;
    public Activity activity;
    public ProgressDialog progressDialog;
    /**
     * Filled on the worker during execute and read in onCleanup, which the manager posts only
     * after execute has returned.
     */
    public HashSet<Date> changedDates = new HashSet<>();

    /**
     * The same Runnable is posted once per finished item, and each post adds one to the bar.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            progressDialog.setProgress(progressDialog.getProgress() + 1);
        }
    };

    public ReverseGoogleSyncTransaction(Activity activity, Calendar calendarService) {
        this.calendarService = calendarService;
        this.activity = activity;
        // Built on the thread that constructs the transaction, so that thread needs a Looper, and
        // the dialog updates from execute run there.
        handler = new Handler();
    }

    @Override
    public int getId() {
        return 6788;
    }

    @Override
    public void onStart() {
        // The dialog is built once and stays indeterminate until execute posts the total.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.profile_google_calendar_sync_turning_off));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void execute() throws IOException {
        GoogleCalendarSync.log("ReverseGoogleSyncTransaction execution");
        EventLogger.instance.log("Google sync", "ReverseGoogleSyncTransaction");
        // The window runs from the start of today to 182 days later, measured from the same
        // instant because max is copied from min.
        java.util.Calendar min = AppUtils.startOfDay(java.util.Calendar.getInstance());
        java.util.Calendar max = java.util.Calendar.getInstance();
        final Date dateFrom = min.getTime();
        max.setTimeInMillis(min.getTimeInMillis());
        max.add(java.util.Calendar.DAY_OF_YEAR, 182);
        final Date dateTo = max.getTime();
        ArrayList<CalendarEventAdapter> googleEventAdapters = new ArrayList<>();
        for (Event googleEvent : GoogleCalendarSync.listEvents(calendarService, dateFrom, dateTo)) {
            googleEventAdapters.add(new CalendarEventAdapter(googleEvent));
        }

        ArrayList<ru.dalvetix.model.Event> serverEvents = RequestManager.getInstance().syncEvents(dateFrom, dateTo, false);
        ArrayList<ru.dalvetix.model.Event> serverEventMatching = new ArrayList<>();

        for (ru.dalvetix.model.Event serverEvent : serverEvents) {
            for (CalendarEventAdapter googleEventAdapter : googleEventAdapters) {
                // Matching compares the server id with the sourceEventId held by each adapter.
                if (serverEvent.id == googleEventAdapter.sourceEventId) {
                    serverEventMatching.add(serverEvent);
                }
            }
        }

        // Starts as a copy of all server events, and getMax removes the matched ones from it.
        ArrayList<ru.dalvetix.model.Event> localOnlyEvents = new ArrayList<>(serverEvents);
        // getMax counts matched events with a Google id, then linked active busy local-only
        // events, then every linked local-only event. For example, two linked matches plus one
        // linked active busy and one linked regular local-only event give 2 + 1 + 2 = 5.
        final int progressMax = getMax(serverEventMatching, localOnlyEvents);

        // Switches the dialog from indeterminate to a bar of progressMax steps on the handler
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(progressMax);
            }
        });

        // step 1: delete calendar events for matching server events
        for (ru.dalvetix.model.Event serverEvent : serverEventMatching) {
            // The field is checked first, but the Google delete uses getGoogleCalendarId(). Either
            // way the link is cleared and the event is saved.
            if (!TextUtils.isEmpty(serverEvent.google_calendar_event_id)) {
                if (!TextUtils.isEmpty(serverEvent.getGoogleCalendarId())) {
                    // Error responses from the delete are logged and the step continues. Other
                    // IOExceptions end execute and lead to onError.
                    try {
                        calendarService.events().delete("primary", serverEvent.getGoogleCalendarId()).execute();
                    } catch (GoogleJsonResponseException ge) {
                        GoogleCalendarSync.log("Error while deleting calendar event");
                        CrashLogger.instance.logException(ge);
                    }
                }
                serverEvent.google_calendar_event_id = "";
                if (serverEvent.getKindOrDefault() == ru.dalvetix.model.Event.EventType.busy) {
                    ImagePicker.saveBusyEvent(serverEvent);
                } else {
                    ImagePicker.saveEvent(serverEvent, true, null);
                }

                progressTick();
            }
        }

        // step 2: deleting local-only busy events
        localOnlyEvents.removeAll(serverEventMatching);

        for (ru.dalvetix.model.Event localOnlyEvent : localOnlyEvents) {
            // Linked active busy local-only events are removed locally, and clearing the id
            // afterwards makes the next loop skip them.
            if (!TextUtils.isEmpty(localOnlyEvent.google_calendar_event_id) && localOnlyEvent.getKindOrDefault() == ru.dalvetix.model.Event.EventType.busy && localOnlyEvent.isActive()) {
                ImagePicker.deleteLocalEvent(localOnlyEvent);
                localOnlyEvent.google_calendar_event_id = "";
                changedDates.add(localOnlyEvent.date);

                progressTick();
            }
        }

        // dereference all local only events
        for (ru.dalvetix.model.Event localOnlyEvent : localOnlyEvents) {
            // The remaining linked local-only events, busy or not, are kept locally with the link
            // removed.
            if (!TextUtils.isEmpty(localOnlyEvent.google_calendar_event_id)) {
                localOnlyEvent.google_calendar_event_id = "";
                if (localOnlyEvent.getKindOrDefault() == ru.dalvetix.model.Event.EventType.busy) {
                    ImagePicker.saveBusyEvent(localOnlyEvent);
                } else {
                    ImagePicker.saveEvent(localOnlyEvent, false, null);
                }
                changedDates.add(localOnlyEvent.date);

                progressTick();
            }
        }
    }

    /**
     * Returns the number of progress steps, using the three counting rules below.
     */
    private int getMax(ArrayList<ru.dalvetix.model.Event> serverEventMatching, ArrayList<ru.dalvetix.model.Event> localOnlyEvents) {
        int max = 0;
        for (ru.dalvetix.model.Event event : serverEventMatching) {
            if (!TextUtils.isEmpty(event.google_calendar_event_id)) {
                max++;
            }
        }

        // Mutates the caller's list, and execute relies on that.
        localOnlyEvents.removeAll(serverEventMatching);
        for (ru.dalvetix.model.Event event : localOnlyEvents) {
            if (!TextUtils.isEmpty(event.google_calendar_event_id) && event.getKindOrDefault() == ru.dalvetix.model.Event.EventType.busy && event.isActive()) {
                max++;
            }
        }

        for (ru.dalvetix.model.Event event : localOnlyEvents) {
            if (!TextUtils.isEmpty(event.google_calendar_event_id)) {
                max++;
            }
        }
        return max;
    }

    /**
     * Called on the worker, while the increment itself runs on the handler thread.
     */
    public final void progressTick() {
        handler.post(progressRunnable);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(Throwable e) {
        // Retrofit errors go to the shared request error handler first, and every error is then
        // logged.
        if (e instanceof RetrofitError) {
            RequestManager.getInstance().handleError((RetrofitError) e, true);
        }
        GoogleCalendarSync.log("Fail to reverse google sync");
        CrashLogger.instance.logException(e);
    }

    @Override
    public void onCleanup() {
        GoogleCalendarSync.log("postExecute");
        // Only dates recorded by the two local-only loops are reset, since events saved in the
        // matching step add none.
        for (Date date : changedDates) {
            EventCache.getInstance().invalidateCache(date);
        }
        changedDates.clear();

        // onStart is posted before any cleanup on the manager's Handler, so the dialog exists
        // here. Nulling it lets a later run build a fresh one.
        progressDialog.dismiss();
        progressDialog = null;
    }
}
