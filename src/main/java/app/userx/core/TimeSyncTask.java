package app.userx.core;

import android.app.Application;

import c.g.a.a.f_2;
import pro.userx.SdkConfig;

/**
 * Any exception is logged rather than thrown. On success the elapsed time in milliseconds is
 * logged under the same tag.
 */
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
            final Application context = UserXCore.getApplicationContext();
            final f_2 client = f_2.b.a(SdkConfig.getConsoleHost())
                    .b(4000)
                    .a(context)
                    .a(3000);
            // With forceRefresh set, f_2.c() runs before the f_2.b() check below.
            if (forceRefresh) {
                f_2.c();
            }
            final String server = client.a;
            // The f_2.d setup and the f_2.d() call run only when f_2.b() returns false.
            if (!f_2.b()) {
                f_2.d.a(server,
                        f_2.e,
                        f_2.f,
                        f_2.g,
                        f_2.h);
                f_2.d();
            }
            Logger.logErrorMessage("syncTime>>>>", String.valueOf(System.currentTimeMillis() - time));
        } catch (Exception e) {
            Logger.logThrowable("syncTime>>>>", e);
        }
    }
}
