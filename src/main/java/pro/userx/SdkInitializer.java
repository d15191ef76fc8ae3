/*
 * Starts the SDK for an Application and a key, unless SdkCore.initialized is already true. A chain
 * of checks each return early, and then stored preferences tied to the app's version code are
 * rewritten. Next it starts two threads on SdkCore's event queues, hooks the activity lifecycle
 * and configuration callbacks, and marks SdkCore initialized. Finally it hands time sync and key
 * handling to the AsyncTask pool. The account-inactive window it reads here is written by
 * DownloadService.
 */
package pro.userx;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import app.userx.core.SdkUtils;

import app.userx.core.ActivityFinder;
import app.userx.core.ApiKeyTask;
import app.userx.core.ConfigChangeListener;
import app.userx.core.RequestSaver;
import app.userx.core.Logger;
import app.userx.core.Prefs;
import app.userx.core.SaveImageTask;
import app.userx.core.SdkApi;
import app.userx.core.TimeSyncTask;
import app.userx.core.SdkCore;

public class SdkInitializer {
    public static void initialize(Application application, String key) {
        if ((SdkCore) getSdk() == null) {
            // Throwing null raises a NullPointerException, so initialization stops before any
            // preference is read when no SDK instance exists.
            throw null;
        }
        Logger.logInfo("Start initialization");
        if (TextUtils.isEmpty(key)) {
            Log.e("UserX", "The key is empty");
            return;
        }
        // The inactive window applies only while the app's version code equals the stored one. For
        // example, a stored window of 3600000 ms started at T blocks every call before T +
        // 3600000, but after an app update this check is skipped.
        if (Prefs.store.preferences.getLong("ACCOUNT_INACTIVE_TIME", 0L) > 0 && Prefs.store.preferences.getLong("VERSION_CODE", 0L) == SdkUtils.getVersionCode(SdkCore.getApplicationContext())) {
            long startTime = Prefs.store.preferences.getLong("ACCOUNT_INACTIVE_START_TIME", 0L);
            long expirationTime = startTime + Prefs.store.preferences.getLong("ACCOUNT_INACTIVE_TIME", 0L);
            if (expirationTime > System.currentTimeMillis()) {
                Log.e("UserX", "The account is not active");
                return;
            }
        }
        if (SdkCore.initialized.get()) {
            Log.e("UserX", "UserX already initialized");
            return;
        }
        if (key.length() < 36) {
            Log.i("UserX", "The key is not valid");
            return;
        }
        // Only the first 36 characters are checked, and the whole key, suffix included, still goes
        // to ApiKeyTask. The pattern wants a version 3 or 4 UUID with a lowercase variant digit,
        // so "123e4567-e89b-42d3-a456-426614174000" passes while the same key with "A456" fails.
        String apiKey = key.substring(0, 36);
        Pattern pattern = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[34][0-9a-fA-F]{3}-[89ab][0-9a-fA-F]{3}-[0-9a-fA-F]{12}");
        if (!pattern.matcher(apiKey).matches()) {
            Log.i("UserX", "The key is not valid");
            return;
        }

        // VERSION_CODE is compared before it is overwritten just below, so after an app update
        // recording and video saving are switched back on once.
        if (SdkConfig.isRecordSessionEnabled() && Prefs.store.preferences.getLong("VERSION_CODE", 0L) != SdkUtils.getVersionCode(SdkCore.getApplicationContext())) {
            SharedPreferences.Editor editor = Prefs.store.preferences.edit();
            editor.putBoolean("ALLOW_RECORD_SESSION", true);
            editor.commit();
            Prefs.setSaveVideoAllowed(true);
        }
        long versionCode = SdkUtils.getVersionCode(SdkCore.getApplicationContext());
        SharedPreferences.Editor editor = Prefs.store.preferences.edit();
        editor.putLong("VERSION_CODE", versionCode);
        editor.commit();

        // Runs only when shouldApplyDefaults returns true, and then overrides the video settings
        // with SdkConfig's defaults.
        if (SdkConfig.shouldApplyDefaults()) {
            Logger.logDebug("UserX", "apply default configs");
            Prefs.setSaveVideoAllowed(SdkConfig.isSaveVideoAllowed());
            boolean enabled = SdkConfig.isManualVideoRecordDefault();
            SharedPreferences.Editor editor2 = Prefs.store.preferences.edit();
            editor2.putBoolean("MANUAL_VIDEO_RECORD_ENABLED", enabled);
            editor2.commit();
        }

        Application app;
        // A null application falls back to whatever SdkCore.findCurrentApplication returns.
        if (application != null) {
            app = application;
        } else {
            app = SdkCore.findCurrentApplication();
        }

        SdkCore sdkCore = SdkCore.instance;
        // Each thread is given one of SdkCore's shared queues, and the threads start before any
        // lifecycle callback is registered.
        RequestSaver eventProcessor = new RequestSaver(sdkCore.activityEvents);
        sdkCore.eventSink = new SaveImageTask(sdkCore.redrawEvents);
        new Thread(eventProcessor).start();
        new Thread(sdkCore.eventSink).start();
        app.registerActivityLifecycleCallbacks(sdkCore.lifecycleCallbacks);

        // Deliver the resume event for an activity that was already showing before registration
        Activity activity = ActivityFinder.findResumedActivity();
        SdkCore.ActivityLifecycleTracker callbacks = sdkCore.lifecycleCallbacks;
        // Checking resumed avoids a second resume call when the registered callback has already
        // seen one.
        if (!callbacks.resumed && activity != null) {
            callbacks.onActivityResumed(activity);
        }
        app.registerComponentCallbacks(new ConfigChangeListener(sdkCore, app));
        // The initialized flag is set only after the threads and callbacks are in place. The
        // background tasks are queued last.
        SdkCore.initialized.set(true);
        SdkCore.applicationRef = new WeakReference<>(app);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new TimeSyncTask(true));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new ApiKeyTask(key));
    }

    public static SdkApi getSdk() {
        return SdkCore.getInstance();
    }
}
