/*
 * Checks that a locale-change broadcast makes the app recompute its calendar's first weekday from
 * the JVM default locale: Sunday under US, Monday under Germany.
 */
package ru.dalvetix.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.dalvetix.model.GlobalData;
import testing.Accounts;
import testing.AppTestRunner;

/** Job 105: after a change of the phone's language the calendar's week start follows it. */
@RunWith(AppTestRunner.class)
public class LocaleChangeReceiverTest {

    @Test
    public void weekStartFollowsThePhoneLanguage() {
        Accounts.master(true);
        Context context = RuntimeEnvironment.getApplication();
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // The broadcast is limited to the app's own package; idling the main looper then runs
            // the receiver before the assertion.
            context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED).setPackage(context.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Calendar.SUNDAY, GlobalData.getInstance().getWeekStart().get(Calendar.DAY_OF_WEEK));
            Locale.setDefault(Locale.GERMANY);
            context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED).setPackage(context.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Calendar.MONDAY, GlobalData.getInstance().getWeekStart().get(Calendar.DAY_OF_WEEK));
        } finally {
            // The default locale is JVM-wide, so it is restored and the calendar rebuilt from it,
            // keeping the German week start from reaching the next test.
            Locale.setDefault(before);
            GlobalData.getInstance().initCalendar();
        }
    }
}
