/*
 * Removes local events that mirror all-day Google events in the next 182 days. It lists the Google
 * events and server events for the window and keeps active server events with a positive id. For
 * each one whose Google id equals the id of an all-day Google event, it clears the link, saves it
 * as busy, deletes it locally and records its date. Progress is shown while it runs, and cleanup
 * hides it and resets the cache for the recorded dates. The fixed id blocks a second submit while
 * one is queued or running.
 */
package app.transaction.googlesync;

import android.text.TextUtils;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;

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

public class ReverseWholeDayEventsSyncTransaction extends Transaction {
    public Calendar calendarService;
    public HashSet<Date> changedDates = new HashSet<>();

    public ReverseWholeDayEventsSyncTransaction(Calendar calendarService) {
        this.calendarService = calendarService;
    }

    @Override
    public int getId() {
        return 1247;
    }

    @Override
    public void onStart() {
        // set progress
        AppUtils.showProgress(false);
    }

    @Override
    public void execute() throws IOException {
        GoogleCalendarSync.log("ReverseGoogleSyncTransaction execution");
        EventLogger.instance.log("Google sync", "ReverseWholeDayEventsSyncTransaction");
        java.util.Calendar min = AppUtils.startOfDay(java.util.Calendar.getInstance());
        java.util.Calendar max = java.util.Calendar.getInstance();
        Date dateFrom = min.getTime();
        max.setTimeInMillis(min.getTimeInMillis());
        max.add(java.util.Calendar.DAY_OF_YEAR, 182);
        Date dateTo = max.getTime();
        ArrayList<CalendarEventAdapter> googleEventAdapters = new ArrayList<>();
        for (Event googleEvent : GoogleCalendarSync.listEvents(calendarService, dateFrom, dateTo)) {
            googleEventAdapters.add(new CalendarEventAdapter(googleEvent));
        }

        ArrayList<ru.dalvetix.model.Event> serverEvents = RequestManager.getInstance().syncEvents(dateFrom, dateTo, false);

        // A null list from the server becomes an IOException, which sends the run to onError
        // before any change is made.
        if (serverEvents == null) throw new IOException("failed loading appointly events");

        ArrayList<ru.dalvetix.model.Event> filteredServerEvents = new ArrayList<>();
        for (ru.dalvetix.model.Event event : serverEvents) {
            if (isSyncable(event)) {
                filteredServerEvents.add(event);
            }
        }

        ArrayList<ru.dalvetix.model.Event> serverEventMatching = new ArrayList<>();

        for (ru.dalvetix.model.Event event : filteredServerEvents) {
            for (CalendarEventAdapter googleEvent : googleEventAdapters) {
                // Only all-day Google events count, and the match uses the Google event id, not
                // the source id that ReverseGoogleSyncTransaction compares.
                if (googleEvent.allDay && event.getGoogleCalendarId().equals(googleEvent.googleEvent.getId())) {
                    serverEventMatching.add(event);
                }
            }
        }

        for (ru.dalvetix.model.Event event : serverEventMatching) {
            if (!TextUtils.isEmpty(event.getGoogleCalendarId())) {
                // The cleared link is saved through the busy path before the local delete.
                event.setGoogleCalendarId("");
                ImagePicker.saveBusyEvent(event);
                ImagePicker.deleteLocalEvent(event);
                changedDates.add(event.date);
            }
        }
    }

    public static boolean isSyncable(ru.dalvetix.model.Event event) {
        // For example, an event with id 0, or one that is inactive, is skipped.
        return event.id > 0 && event.isActive();
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof RetrofitError) {
            RequestManager.getInstance().handleError((RetrofitError) e, true);
        }

        GoogleCalendarSync.log("Fail to reverse google sync");
        CrashLogger.instance.logException(e);
    }

    @Override
    public void onCleanup() {
        // Runs after success or error, so dates recorded before a failure are still invalidated.
        AppUtils.hideProgress(false);
        for (Date date : changedDates) {
            EventCache.getInstance().invalidateCache(date);
        }
        changedDates.clear();
    }
}
