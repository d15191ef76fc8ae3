/*
 * Holds shared, lazily created state for one SMS module download: the downloader thread writes
 * byte counts and the downloading flag into volatile fields, while UI code reads them and receives
 * events through the listener on the handler's thread. It also knows where the APK is cached, and
 * decides whether a complete copy is present by comparing its length with the size saved after the
 * last download.
 */
package app.sms2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.File;

import app.config.AppConfig;
import ru.dalvetix.SalonApp;

/**
 * Keeps the state of the SMS module APK download
 * Allows to pass progress calculations to UI
 */
public class SmsModuleInstaller {

    static final String PREF_SMS_MODULE_FILE_SIZE = "PREF_SMS_MODULE_FILE_SIZE";

    public interface InstallListener {
        void onDownloadStarted(long totalBytes);
        void onDownloadProgress(long current);
        void onDownloadCompleted();
        void onDownloadError();
    }

    public static SmsModuleInstaller instance;

    /**
     * new Handler() binds to the Looper of the thread that constructs the installer, so it must be
     * created on the main thread for callbacks to arrive there.
     */
    public Handler handler = new Handler();
    public Context context;

    public volatile boolean downloading;
    public volatile int totalBytes;
    public volatile int downloadedBytes;
    public volatile InstallListener listener;

    /**
     * The listener is checked when the runnable executes, not when it is posted, so clearing
     * listener also drops callbacks that are already queued.
     */
    public static void postToMain(SmsModuleInstaller installer, Runnable runnable) {
        installer.handler.post(() -> {
            if (installer.listener != null) {
                runnable.run();
            }
        });
    }

    /**
     * Only the first context is kept; later calls return the same instance whatever context they
     * pass.
     */
    public static SmsModuleInstaller getInstance(Context context) {
        if (instance == null) {
            instance = new SmsModuleInstaller(context);
        }
        return instance;
    }

    public SmsModuleInstaller(Context context) {
        this.context = context;
    }

    /**
     * Returns package name of the SMS module app
     */
    public static String getSmsAppId() {
        return (AppConfig.buildType == SalonApp.Environment.PRODUCTION
                ? "com.leeloostore.smsdis"
                : "com.leeloostore.smsdis.stage");
    }

    public String getApkPath() {
        File root = context.getExternalCacheDir();
        // External cache storage can be unavailable, in which case the internal cache directory is
        // used instead.
        if (root == null) {
            root = context.getCacheDir();
        }
        return root.getAbsolutePath() + "/sms.apk";
    }

    public boolean isDownloaded() {
        SharedPreferences prefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        boolean downloaded = false;

        // Without a saved size no download has completed, so the result stays false. Example: a
        // saved size of 5,000,000 and a 4,096,000-byte file left by an interrupted run give false.
        if (prefs.contains(PREF_SMS_MODULE_FILE_SIZE)) {
            long size = prefs.getLong(PREF_SMS_MODULE_FILE_SIZE, 0);
            File file = new File(getApkPath());
            downloaded = file.exists() && file.length() == size;
        }
        return downloaded;
    }
}
