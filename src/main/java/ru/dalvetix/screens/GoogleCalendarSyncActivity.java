/*
 * Settings screen that turns calendar sync on or off and chooses whether whole-day events are
 * ignored. Both flags and the chosen account are stored in a private preferences file, under keys
 * suffixed with the current master's id. Turning sync on checks the subscription, then finds an
 * account (using the account picker and Play services dialogs when none is stored) and runs a
 * one-event test request; only a successful test stores the flag as on. Turning it off submits a
 * reverse sync transaction, and only its success clears the flag and the account. Results from the
 * picker, authorization and Play services screens come back through onActivityResult, which
 * re-enters the same flow.
 */
package ru.dalvetix.screens;

import app.storage.SalonUtils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Events;
import com.leeloostore.R;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;

import app.salon.ui.GoogleErrorDialogRunnable;
import app.salon.ui.GoogleCalendarSyncCallback;
import app.salon.ui.BaseActivity;
import app.calendar.sync.GoogleCalendarSync;
import app.transaction.TransactionManager;
import app.transaction.googlesync.ReverseGoogleSyncTransaction;
import app.log.CrashLogger;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class GoogleCalendarSyncActivity extends BaseActivity {

    /**
     * Asked for in onCreate with request code 3395, and completed through
     * onRequestPermissionsResult; the grant callback does nothing, so sync works the same whether
     * or not the permission is granted.
     */
    public PermissionRequest calendarPermission =
            new PermissionRequest(Manifest.permission.WRITE_CALENDAR, new Runnable() {
                @Override
                public void run() {
                    // nothing to do once the permission is granted
                }
            },
            3395);

    /**
     * These codes tell apart the three screens whose results arrive in onActivityResult.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 2;
    private static final int REQUEST_AUTHORIZATION = 1;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;

    private static final String PREFERENCES = "salon_preferences";

    public Switch syncSwitch;
    public GuardedCheckListener syncListener;
    public Switch wholeDaySwitch;
    public GuardedCheckListener wholeDayListener;

    public GoogleAccountCredential credential;
    public Calendar calendarService;

    // Lets the switch be changed from code without running the handler.
    public abstract class GuardedCheckListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Callers set this to false, call setChecked, then set it back to true, so a switch can be
         * moved from code without re-running the sync or subscription logic.
         */
        public boolean enabled = true;
        public abstract void onSwitchChecked(CompoundButton buttonView, boolean isChecked);
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (enabled) {
                onSwitchChecked(buttonView, isChecked);
            }
        }
    }

    public static void launch(Activity context) {
        Intent intent = new Intent(context, GoogleCalendarSyncActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it returns false whether or
     * not a fix-up dialog could be shown; that dialog's result comes back under
     * REQUEST_GOOGLE_PLAY_SERVICES.
     */
    public final boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (connectionStatusCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
                Dialog dialog = apiAvailability.getErrorDialog(this,
                        connectionStatusCode,
                        REQUEST_GOOGLE_PLAY_SERVICES);
                dialog.show();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed, so it also triggers the sync request
        // made there.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.profile_google_calendar_sync_title));
        logScreenStart();
        setContentView(R.layout.activity_settings_google_sync);

        syncSwitch = (Switch) findViewById(R.id.sync_switch);

        wholeDaySwitch = (Switch) findViewById(R.id.whole_day_events_switch);
        // The switch is set before its listener is attached, so restoring the stored value does
        // not run the handler; with nothing stored, the value defaults to true.
        wholeDaySwitch.setChecked(isIgnoringWholeDayEvents(this));
        wholeDaySwitch.setOnCheckedChangeListener(wholeDayListener = new GuardedCheckListener() {
            @Override
            public void onSwitchChecked(CompoundButton buttonView, boolean isChecked) {
                // Checking the switch stores true and starts the sync task. Unchecking stores
                // false at once.
                if (isChecked) {
                    setIgnoreWholeDayEvents(GoogleCalendarSyncActivity.this, true);
                    startSyncTask(GoogleCalendarSyncActivity.this);
                } else {
                    setIgnoreWholeDayEvents(GoogleCalendarSyncActivity.this, false);
                }
            }
        });

        // The stored sync state is restored before the listener below is attached, so opening the
        // screen never starts the on or off flow.
        syncSwitch.setChecked(isSyncOn(this));

        syncSwitch.setOnCheckedChangeListener(syncListener = new GuardedCheckListener() {

            @Override
            public void onSwitchChecked(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The else branch covers both an unpaid result and a finishing activity: it
                    // opens the subscription screen and quietly unchecks the switch.
                    SalonUtils.checkSubscription((Action1<Boolean>) isPaid -> {
                        if (isPaid && !isFinishing()) {
                            GoogleCalendarSync.log("sync switch on");
                            initAccount(GoogleCalendarSyncActivity.this);
                        } else {
                            SubscriptionDialogActivity.start(GoogleCalendarSyncActivity.this, "google_calendar_sync");
                            syncListener.enabled = false;
                            syncSwitch.setChecked(false);
                            syncListener.enabled = true;
                        }
                    });
                } else {
                    GoogleCalendarSync.log("sync switch off");
                    // The shared sync object is initialized on demand so that the reverse
                    // transaction receives a service instance.
                    if (GoogleCalendarSync.sharedInstance.calendarService == null) {
                        GoogleCalendarSync.initialize(getApplication());
                    }
                    ReverseGoogleSyncTransaction reverseSync =
                            new ReverseGoogleSyncTransaction(GoogleCalendarSyncActivity.this, GoogleCalendarSync.sharedInstance.calendarService) {
                                // On failure the switch goes back to checked, because sync is
                                // still on, and the whole-day controls are shown again.
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    syncListener.enabled = false;
                                    syncSwitch.setChecked(true);
                                    syncListener.enabled = true;
                                    updateViews();
                                }

                                @Override
                                public void onSuccess() {
                                    GoogleCalendarSync.log("goggle sync reverse successful");
                                    setSyncOn(buttonView.getContext(), false);
                                    clearSelectedAccount(GoogleCalendarSyncActivity.this);
                                    credential.setSelectedAccountName("");
                                    updateViews();
                                }
                            };
                    // onStart is called directly before the transaction is submitted.
                    reverseSync.onStart();
                    TransactionManager.instance.submit(reverseSync);
                }
            }
        });

        updateViews();

        // The credential asks for full calendar scope and starts with no account; initAccount or
        // the picker result fills it in.
        credential = GoogleAccountCredential.usingOAuth2(
                this, Collections.singleton(CalendarScopes.CALENDAR));

        calendarPermission.request(this);
    }

    /**
     * Appends the master's id when a master is set, so each master keeps separate settings; for
     * example, key "K" with master id 42 becomes "K42". With no master, the plain key is used.
     */
    public static String prefixedKey(String key) {
        if (GlobalData.getInstance().getMaster() != null) {
            return key + GlobalData.getInstance().getMaster().id;
        }
        return key;
    }

    private static final String KEY_GOOGLE_ACCOUNT_SELECTED = "GoogleCalendarSyncActivity.KEY_GOOGLE_ACCOUNT_SELECTED";

    public static void clearSelectedAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().remove(prefixedKey(KEY_GOOGLE_ACCOUNT_SELECTED)).commit();
    }

    public static String getSelectedAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // An empty string means no account is stored, and initAccount treats it that way.
        return prefs.getString(prefixedKey(KEY_GOOGLE_ACCOUNT_SELECTED), "");
    }

    private static final String KEY_GOOGLE_SYNC_ON = "GoogleCalendarSyncActivity.KEY_GOOGLE_SYNC_ON";

    public static void setSyncOn(Context context, Boolean isSyncOn) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(prefixedKey(KEY_GOOGLE_SYNC_ON), isSyncOn).commit();
    }

    public static boolean isSyncOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Sync counts as off until a test request has succeeded.
        return prefs.getBoolean(prefixedKey(KEY_GOOGLE_SYNC_ON), false);
    }

    private static final String KEY_GOOGLE_SYNC_IGNORE_WHOLE_DAY_EVENT = "GoogleCalendarSyncActivity.KEY_GOOGLE_SYNC_IGNORE_WHOLE_DAY_EVENT";

    public static void setIgnoreWholeDayEvents(Context context, boolean isIgnored) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(prefixedKey(KEY_GOOGLE_SYNC_IGNORE_WHOLE_DAY_EVENT), isIgnored).commit();
    }

    public static boolean isIgnoringWholeDayEvents(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(prefixedKey(KEY_GOOGLE_SYNC_IGNORE_WHOLE_DAY_EVENT), true);
    }

    /**
     * With a stored account, it sets that account on the credential and goes straight to the test
     * request. Otherwise it continues to account selection only if Play services are usable. If
     * they are not, the Play services dialog's result resumes the flow in onActivityResult.
     */
    public static void initAccount(GoogleCalendarSyncActivity activity) {
        String accountName = getSelectedAccount(activity);
        if (!TextUtils.isEmpty(accountName)) {
            GoogleCalendarSync.log("using account: " + accountName);
            activity.credential.setSelectedAccount(new Account(accountName, "com.google"));
            activity.testCalendarRequest();
        } else {
            GoogleCalendarSync.log("selecting account...");
            if (activity.checkPlayServices())
                activity.selectAccount();
        }
    }

    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // On success it selects an account. On failure it checks again, which may show the
                // dialog again.
                if (resultCode == RESULT_OK) {
                    selectAccount();
                } else {
                    checkPlayServices();
                }
                break;
            case REQUEST_AUTHORIZATION:
                // If authorization is declined, the user is sent back to the account picker to
                // choose a different account. A granted authorization retries the test request.
                if (resultCode != RESULT_OK) {
                    startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                    return;
                }
                testCalendarRequest();
                break;
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    GoogleCalendarSync.log("account name selected: " + accountName);
                    // A missing name returns early and leaves the switch and the stored flag as
                    // they are.
                    if (accountName == null) {//do nothing
                        return;
                    }
                    SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                    // The account is saved under the same prefixed key that getSelectedAccount
                    // reads, so a later switch-on skips the picker.
                    prefs.edit().putString(prefixedKey(KEY_GOOGLE_ACCOUNT_SELECTED), accountName).commit();
                    credential.setSelectedAccount(new Account(accountName, "com.google"));
                    testCalendarRequest();
                } else {
                    // A cancelled picker or empty result stores sync as off and unchecks the
                    // switch without running its handler.
                    setSyncOn(this, false);
                    syncListener.enabled = false;
                    syncSwitch.setChecked(false);
                    syncListener.enabled = true;
                }
                break;
        }
    }

    /**
     * A new Calendar service is built on each call from the current credential. The request checks
     * only that the account can reach the calendar; the events it returns are not used.
     */
    public final void testCalendarRequest() {
        GoogleCalendarSync.log("trying request... ");
        com.google.api.client.http.HttpTransport transport = AndroidHttp.newCompatibleTransport();
        com.google.api.client.json.JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        calendarService = new com.google.api.services.calendar.Calendar.Builder(
                transport, jsonFactory, credential)
                .setApplicationName(getString(R.string.app_name))
                .build();

        Observable testCall = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber subscriber = (Subscriber) o;
                try {
                    // Asks the primary calendar for at most one upcoming single event, ordered by
                    // start time. The list call throws if authorization or Play services fail.
                    Events result = calendarService.events().list("primary")
                            .setMaxResults(1)
                            .setTimeMin(new com.google.api.client.util.DateTime(new Date()))
                            .setOrderBy("startTime")
                            .setSingleEvents(true)
                            .execute();
                    subscriber.onNext(result);
                } catch (IOException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        });

        // The network call runs on the io scheduler and the callbacks run on the main thread, so
        // they can change the switches directly.
        testCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onError(Throwable t) {
                        GoogleCalendarSync.log("error while test request");
                        CrashLogger.instance.logException(t);
                        // A Play services error shows a dialog. An auth error opens the consent
                        // screen with REQUEST_AUTHORIZATION, whose OK result retries this request.
                        // In every error case, sync is stored as off and the switch is unchecked.
                        if (t instanceof GooglePlayServicesAvailabilityIOException) {
                            GoogleCalendarSync.log("GooglePlayServicesAvailability error");
                            runOnUiThread(new GoogleErrorDialogRunnable(GoogleCalendarSyncActivity.this,
                                    ((GooglePlayServicesAvailabilityIOException) t).getConnectionStatusCode()));
                        } else if (t instanceof UserRecoverableAuthIOException) {
                            GoogleCalendarSync.log("UserRecoverableAuthIOException error");
                            startActivityForResult(
                                    ((UserRecoverableAuthIOException) t).getIntent(),
                                    GoogleCalendarSyncActivity.REQUEST_AUTHORIZATION);
                        }
                        setSyncOn(GoogleCalendarSyncActivity.this, false);
                        syncListener.enabled = false;
                        syncSwitch.setChecked(false);
                        syncListener.enabled = true;
                    }

                    @Override
                    public void onNext(Object events) {
                        // Any response, even one with no events, counts as success and turns sync
                        // on.
                        setSyncOn(GoogleCalendarSyncActivity.this, true);
                        updateViews();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * The picker opens only when the credential has no account name. Otherwise it goes straight to
     * the test request.
     */
    public final void selectAccount() {
        if (credential.getSelectedAccountName() == null) {
            startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        } else {
            testCalendarRequest();
        }
    }

    /**
     * The whole-day switch and its hint are visible only while the sync switch is checked.
     */
    public final void updateViews() {
        wholeDaySwitch.setVisibility(syncSwitch.isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.whole_day_events_hint).setVisibility(syncSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the shared sync object's calendar service rather than the service this activity builds
     * in testCalendarRequest.
     */
    public static void startSyncTask(final GoogleCalendarSyncActivity activity) {
        final GoogleCalendarSyncCallback task =
                new GoogleCalendarSyncCallback(activity, GoogleCalendarSync.sharedInstance.calendarService);
        TransactionManager.instance.submit(task);
    }

    @Override
    public void onBackPressed() {
        // When leaving with sync checked, it initializes the shared sync object and requests a
        // sync before the screen closes.
        if (syncSwitch.isChecked()) {
            GoogleCalendarSync.initialize(this);
            GoogleCalendarSync.sharedInstance.requestSync();
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the calendar permission helper, which matches it against request
        // code 3395.
        calendarPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
