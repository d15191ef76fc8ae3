/*
 * Keeps the master's Google primary calendar and the app's own events in step. The constructor
 * binds a Google credential and Calendar client to the stored account and watches the device
 * calendar provider for that account, so each change there calls requestSync. requestSync checks
 * blockers and settings, then debounces syncRunnable on the handler. The runnable submits a
 * MainSyncTransaction unless one is in progress. That transaction loads about six months of Google
 * and local events, filters them, turns them into instructions and hands them to
 * SyncCommandProcessor. syncInProgress and pendingDates are shared across these steps and reset in
 * onCleanup.
 */
package app.calendar.sync;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.EventAttendee;
import com.google.api.services.calendar.model.Events;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.api.callbacks.RequestManager;
import app.calendar.sync.SyncInstructionsGenerator.SyncInstruction;
import app.config.AppConfig;
import app.log.CrashLogger;
import app.sync.SyncManager;
import app.transaction.Transaction;
import app.transaction.TransactionManager;
import app.util.AppUtils;
import app.util.EventCache;

import retrofit.RetrofitError;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.GoogleCalendarSyncActivity;

public class GoogleCalendarSync {
    public GoogleCalendarSync(Context context) {
        log("GoogleCalendarSync init");
        this.context = context;
        // new Handler() binds to the Looper of the constructing thread, so the constructor must
        // run on a thread that has one; the observer callbacks and syncRunnable run on that
        // thread.
        this.handler = new Handler();
        this.credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(CalendarScopes.CALENDAR));

        String selectedAccount = GoogleCalendarSyncActivity.getSelectedAccount(context);
        log("GoogleCalendarSync init account=" + selectedAccount);

        // With no stored account the credential gets no account name, calendarUri stays null,
        // calendarService is not built and no observer is registered; isSyncEnabled then returns
        // false because the account name is empty.
        if (!TextUtils.isEmpty(selectedAccount)) {

            credential.setSelectedAccountName(selectedAccount);

            // The query parameters mark the caller as a sync adapter and restrict the URI to
            // events of this Google account on the device.
            calendarUri = Uri.parse("content://com.android.calendar/events").buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, selectedAccount)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                            GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE).build();

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

            calendarService = new Calendar.Builder(transport, jsonFactory, credential)
                    .setApplicationName(context.getString(R.string.app_name))
                    .build();

            // The observer is registered only when WRITE_CALENDAR is granted; without it, edits in
            // the device calendar do not reach requestSync from here.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                // notifyForDescendants is true, so changes to any URI under the events URI are
                // reported as well.
                context.getContentResolver().registerContentObserver(calendarUri, true, new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                    }

                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        super.onChange(selfChange, uri);
                        requestSync();
                    }
                });
            }
        }
    }

    public Context context;
    public Calendar calendarService;
    /**
     * Stays null unless the constructor finds a stored account.
     */
    public Uri calendarUri = null;

    public GoogleAccountCredential credential;

    public Handler handler;

    /**
     * Days touched by the current pass's instructions, filled in execute and drained in onCleanup;
     * the ConcurrentHashMap backing lets it be iterated and changed from different threads.
     */
    public volatile Set<Date> pendingDates = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * True from the moment syncRunnable submits a transaction until that transaction's onCleanup,
     * so syncRunnable submits at most one at a time.
     */
    public volatile boolean syncInProgress = false;

    /**
     * Set by initialize only when the app runs as master; otherwise it keeps its previous value,
     * null if never set. SyncCommandProcessor reads calendarService from it.
     */
    public static GoogleCalendarSync sharedInstance;

    public static void initialize(Context context) {
        if (SalonApp.instance.isMaster()) {
            sharedInstance = new GoogleCalendarSync(context);
        }
    }

    /**
     * Removes the event's Google copy from the primary calendar by its stored Google id; does
     * nothing when isSyncEnabled is false, and an IOException from the request reaches the caller.
     */
    public void deleteCalendarEvent(Event event) throws IOException {
        if (isSyncEnabled()) {
            calendarService.events().delete("primary", event.getGoogleCalendarId()).execute();
        }
    }

    /**
     * All four must hold: an account name on the credential, a master in GlobalData, the sync
     * switch on for this context, and a non-empty session key.
     */
    public boolean isSyncEnabled() {
        return !TextUtils.isEmpty(credential.getSelectedAccountName()) &&
                GlobalData.getInstance().getMaster() != null &&
                GoogleCalendarSyncActivity.isSyncOn(context) &&
                !TextUtils.isEmpty(RequestManager.getInstance().getSessionKey());
    }

    /**
     * Keeps the account-deactivated dialog to a single showing for as long as it stays true.
     */
    public boolean accountDeactivatedShown = false;

    /**
     * Called on each observed calendar change; either warns about a lost account, drops the
     * request, or schedules one sync run.
     */
    public void requestSync() {
        TransactionManager manager = TransactionManager.instance;
        // a queued or running transaction with id 3645 also blocks the sync
        boolean block = SyncManager.getInstance().running
                || AppUtils.findFirst(manager.queue, t -> t.getId() == 3645) != null
                || manager.isRunning(3645);
        // While a full sync or transaction 3645 is queued or running, the request is dropped
        // rather than deferred, so the change is only picked up by a later request.
        if (block)
            return;

        // Sync is switched on but the credential has no account: tell the user once and stop,
        // scheduling nothing.
        if (GoogleCalendarSyncActivity.isSyncOn(context) && TextUtils.isEmpty(credential.getSelectedAccountName())) {

            if (!accountDeactivatedShown) {

                accountDeactivatedShown = true;

                // The label is the account name still saved in the settings, inserted into the
                // dialog message.
                final String accountLabel = GoogleCalendarSyncActivity.getSelectedAccount(context);

                Activity currentActivity = SalonApp.instance.currentActivity;

                // Without a live activity no dialog is built, yet the flag is already set, so
                // later requests will not show it either.
                if (currentActivity != null && !currentActivity.isFinishing()) {
                    new AlertDialog.Builder(SalonApp.instance.currentActivity)
                            .setTitle(R.string.profile_google_calendar_sync)
                            .setMessage(context.getString(R.string.profile_google_calendar_account_deactivated, accountLabel))
                            .setCancelable(false)
                            .setNeutralButton(android.R.string.ok, new AccountDeactivatedListener(GoogleCalendarSync.this))
                            .show();
                }
            }
            return;
        }

        if (!isSyncEnabled())
            return;

        // Removing the pending post before posting again restarts the 5000 ms delay: three changes
        // one second apart give a single run about five seconds after the last.
        handler.removeCallbacks(syncRunnable);
        handler.postDelayed(syncRunnable, 5000);
    }

    public Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            log("GoogleCalendarSync startSyncRunnable inProgress=" + Boolean.toString(syncInProgress));
            // A transaction already submitted or running makes this a no-op; the flag is set here,
            // before submit, so a second post cannot slip in before onStart runs.
            if (!syncInProgress) {
                syncInProgress = true;
                TransactionManager.instance.submit(new MainSyncTransaction());
            }
        }
    };

    /**
     * Every message goes to CrashLogger; only STAGE builds also print it to Logcat.
     */
    public static void log(String message) {
        CrashLogger.instance.log("GoogleCalendarSync", message);

        if (AppConfig.buildType == SalonApp.Environment.STAGE) {
            Log.v("google_cal_sync", message);
        }
    }

    /** Reads every result page of the primary calendar's events between the two times. */
    public static ArrayList<com.google.api.services.calendar.model.Event> listEvents(Calendar calendarService, Date minTime, Date maxTime) throws IOException {
        ArrayList<com.google.api.services.calendar.model.Event> items = new ArrayList<>();
        // A null token asks for the first page; each response's next token feeds the next request
        // until none is returned.
        String pageToken = null;
        do {
            // singleEvents expands recurring events into their individual instances, which
            // ordering by startTime requires.
            Events events = calendarService.events().list("primary")
                    .setTimeMin(new DateTime(minTime))
                    .setTimeMax(new DateTime(maxTime))
                    .setOrderBy("startTime")
                    .setSingleEvents(true)
                    .setPageToken(pageToken).execute();
            items.addAll(events.getItems());
            pageToken = events.getNextPageToken();
        } while (pageToken != null);
        return items;
    }

    /**
     * Runs one full sync pass; onStart and onCleanup bracket execute by setting and clearing
     * syncInProgress.
     */
    public class MainSyncTransaction extends Transaction {
        @Override
        public void onStart() {
            syncInProgress = true;
        }

        @Override
        public void execute() {
            log("MainSyncTransaction execution");

            try {
                java.util.Calendar from = java.util.Calendar.getInstance();
                // The window begins at the start of today, so events earlier today are included.
                from = AppUtils.startOfDay(from);

                java.util.Calendar to = java.util.Calendar.getInstance();

                Date fromDate = from.getTime();

                // to is rebuilt from from rather than from now, so the window is exactly 182 days:
                // the start of day D gives the start of day D+182, with DAY_OF_YEAR rolling into
                // the next year.
                to.setTimeInMillis(from.getTimeInMillis());
                to.add(java.util.Calendar.DAY_OF_YEAR, 182);
                Date toDate = to.getTime();

                //setup calendar
                ArrayList<CalendarEventAdapter> calendarEvents = fetchEvents(fromDate, toDate);

                // With whole-day events ignored, a new list keeps only timed events, and a null
                // list from fetchEvents becomes an empty one.
                if (GoogleCalendarSyncActivity.isIgnoringWholeDayEvents(context)) {
                    ArrayList<CalendarEventAdapter> modified = new ArrayList<>();

                    if (calendarEvents != null) {
                        for (CalendarEventAdapter m : calendarEvents) {
                            if (!m.allDay)
                                modified.add(m);
                        }
                    }

                    calendarEvents = modified;
                }

                log("MainSyncTransaction: calendar events: " + calendarEvents.size());

                //setup app events
                ArrayList<Event> localEvents = RequestManager.getInstance().syncEvents(fromDate, toDate, false);

                // A null from the server call aborts the pass with an IOException, which the catch
                // below treats as a network error and does not report.
                if (localEvents == null)
                    throw new IOException("failed loading salonix events");

                // Only events passing isEligible are offered for matching; the unfiltered list is
                // still handed to the generator as its third argument.
                ArrayList<Event> filteredLocalEvents = new ArrayList<>();

                if (localEvents != null) {
                    for (Event m : localEvents) {
                        if (isEligible(m))
                            filteredLocalEvents.add(m);
                    }
                }

                log("MainSyncTransaction: salonix events: " + filteredLocalEvents.size());

                //generate instructions
                SyncInstructionsGenerator generator = new SyncInstructionsGenerator();
                ArrayList<SyncInstruction> instructions = generator.generate(filteredLocalEvents, calendarEvents, localEvents);

                log("MainSyncTransaction: instructions to execute: " + instructions.size());
                // Each instruction marks one day for cache invalidation: the Google event's start
                // day when there is one, otherwise the local event's date.
                for (SyncInstruction i : instructions)
                    pendingDates.add(i.calendarEvent == null ? i.event.date : i.calendarEvent.getStartDay());

                //execute instructions
                new SyncCommandProcessor(calendarService).processCommands(instructions);

                log("MainSyncTransaction successfully finished");
            }
            catch (Exception e) {
                e.printStackTrace();

                boolean isNetworkError = e instanceof IOException || e instanceof RetrofitError;

                if (!isNetworkError)
                    FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        @Override
        public void onCleanup() {
            // Clears the flag so syncRunnable can submit again, then invalidates each recorded day
            // in EventCache and empties the set for the next pass.
            syncInProgress = false;
            for (Date d : pendingDates)
                EventCache.getInstance().invalidateCache(d);
            pendingDates.clear();
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Throwable e) {
            // Only errors other than IOException are reported to Crashlytics.
            boolean isNetworkError = e instanceof IOException;

            if (!isNetworkError)
                FirebaseCrashlytics.getInstance().recordException(e);
        }

        @Override
        public int getId() {
            return 4872;
        }

        /**
         * Lists all Google events in the window and keeps those the selected account created, or
         * those it attends with responseStatus "accepted"; an event created by someone else where
         * the account is still "needsAction" or "tentative" is dropped.
         */
        public final ArrayList<CalendarEventAdapter> fetchEvents(Date minTime, Date maxTime) throws IOException {
            ArrayList<com.google.api.services.calendar.model.Event> items = listEvents(calendarService, minTime, maxTime);

            ArrayList<CalendarEventAdapter> calendarEvents = new ArrayList<>();

            for (com.google.api.services.calendar.model.Event e : items) {
                // String.equals is case-sensitive, so an e-mail differing only in letter case
                // counts as a different creator.
                boolean allow = credential.getSelectedAccountName().equals(e.getCreator().getEmail());

                if (!allow) {
                    boolean addedMyself = false;
                    //check if the calendar owner has added himself to the event
                    if (e.getAttendees() != null) {
                        EventAttendee myself = AppUtils.findFirst(e.getAttendees(), attendee -> credential.getSelectedAccountName().equals(attendee.getEmail()));
                        if (myself != null && "accepted".equals(myself.getResponseStatus())) {
                            addedMyself = true;
                        }
                    }
                    allow = addedMyself;
                }

                if (allow)
                    calendarEvents.add(new CalendarEventAdapter(e));
            }

            return calendarEvents;
        }

        /**
         * A local event counts only with a positive id and when isActive holds.
         */
        public boolean isEligible(Event e) {
            return e.id > 0 && e.isActive();
        }
    }
}
