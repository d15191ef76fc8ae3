// Stand-in for TrueTime (com.instacart.library.truetime, not served as a jar): only the members the SDK uses; no NTP server is reachable, so the device clock is the true time.
package com.instacart.library.truetime;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

public class TrueTime {
    private static final TrueTime INSTANCE = new TrueTime();
    private static volatile boolean initialized;

    public static TrueTime build() {
        return INSTANCE;
    }

    public TrueTime withNtpHost(String ntpHost) {
        return INSTANCE;
    }

    public TrueTime withConnectionTimeout(int timeoutInMillis) {
        return INSTANCE;
    }

    public TrueTime withServerResponseDelayMax(int serverResponseDelayInMillis) {
        return INSTANCE;
    }

    public TrueTime withSharedPreferencesCache(Context context) {
        return INSTANCE;
    }

    public void initialize() throws IOException {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void clearCachedInfo() {
        initialized = false;
    }

    /**
     * Like TrueTime, refuses to answer before initialize().
     */
    public static Date now() {
        if (!initialized) {
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        }
        return new Date();
    }
}
