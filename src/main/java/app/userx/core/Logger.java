/*
 * Writes SDK messages to the Android log under the tag "UserX" or "UserX:"+tag. logInfo and
 * logFatal always write; the other methods write only when debugEnabled is true.
 */
package app.userx.core;

import android.util.Log;

public class Logger {

    /**
     * Read once at class initialization from the DEBUG preference. If Prefs.store or its
     * preferences are null at that moment, debug output stays off for the life of the process,
     * because the field is final.
     */
    public final static boolean debugEnabled;

    static {
        Prefs prefs = Prefs.store;
        boolean debug = false;
        if (prefs != null && prefs.preferences != null) {
            debug = prefs.preferences.getBoolean("DEBUG", false);
        }
        debugEnabled = debug;
    }

    public static void logInfo(String message) {
        Log.i("UserX", message);
    }

    public static void logThrowable(String tag, Throwable t) {
        if (debugEnabled) {
            Log.e("UserX:" + tag, "", t);
        }
    }

    public static void logErrorMessage(String tag, String msg) {
        if (debugEnabled) {
            Log.e("UserX:" + tag, msg);
        }
    }

    public static void logException(String tag, String msg, Throwable e) {
        if (debugEnabled) {
            Log.e("UserX:" + tag, msg, e);
        }
    }

    public static void logFatal(String msg) {
        Log.e("UserX", msg);
    }

    public static void logTrace(String tag, String msg) {
        if (debugEnabled) {
            Log.i("UserX:" + tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.i("UserX:" + tag, msg);
        }
    }
}
