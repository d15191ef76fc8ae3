/*
 * Syncs the clock with the TrueTime library, using the SDK console host as the NTP server and
 * caching the result in shared preferences. The elapsed time in milliseconds is logged, and every
 * exception is logged rather than thrown.
 */
package app.userx.core;

import android.app.Application;

import com.instacart.library.truetime.TrueTime;
import pro.userx.SdkConfig;

public final class TimeSyncTask implements Runnable {

    public final boolean forceRefresh;

    public TimeSyncTask(final boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void run() {
        try {
            Logger.logErrorMessage("syncTime>>>>", "start");
            final long time = System.currentTimeMillis();
            final Application context = SdkCore.getApplicationContext();
            // The connection timeout is 4000 ms and the largest accepted server response delay is
            // 3000 ms.
            final TrueTime client = TrueTime.build().withNtpHost(SdkConfig.getConsoleHost())
                    .withConnectionTimeout(4000)
                    .withSharedPreferencesCache(context)
                    .withServerResponseDelayMax(3000);
            // With forceRefresh set, the cache is cleared before the isInitialized() check below.
            if (forceRefresh) {
                TrueTime.clearCachedInfo();
            }
            // The time request and the cache save run only when isInitialized() returns false.
            if (!TrueTime.isInitialized()) {
                client.initialize();
            }
            Logger.logErrorMessage("syncTime>>>>", String.valueOf(System.currentTimeMillis() - time));
        } catch (Exception e) {
            Logger.logThrowable("syncTime>>>>", e);
        }
    }
}
