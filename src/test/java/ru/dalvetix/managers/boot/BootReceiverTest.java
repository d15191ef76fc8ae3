/*
 * Checks that a boot-completed broadcast re-creates the reminder alarm for a visit booked tomorrow
 * at 10. The visit is created first. Every alarm already scheduled is then cancelled, so the
 * reminder found afterwards can only have come from the boot path. After sending the broadcast,
 * the test waits until the reminder appears and compares its trigger time with 09:00 on the
 * visit's day.
 */
package ru.dalvetix.managers.boot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.dalvetix.model.Event;
import ru.dalvetix.screens.master_sms.ReminderSendAlarmReceiver;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 104: after a reboot the reminder of tomorrow's visit is set again. */
@RunWith(AppTestRunner.class)
public class BootReceiverTest {

    @Test
    public void rebootRearmsTheOneHourReminderOfTomorrowsVisit() {
        Context context = RuntimeEnvironment.getApplication();
        Accounts.master(true);
        Event visit = Visits.haircut(Visits.day(1), 10);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Without this clearing, a reminder scheduled when the visit was created would satisfy the
        // wait below even if the boot handling did nothing.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        Ui.idleUntil(() -> reminder(alarms) != null);
        Calendar nine = Calendar.getInstance();
        nine.setTime(visit.date);
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        // Both values are divided by 60000, so only whole minutes are compared. Seconds and
        // milliseconds that `nine` carries over from visit.date therefore cannot break the match.
        assertEquals(nine.getTimeInMillis() / 60000, reminder(alarms).triggerAtTime / 60000);
    }

    /**
     * Finds the alarm whose pending intent targets the reminder receiver by class name, and
     * returns null when there is none. The null result is what the wait above polls on.
     */
    private static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (ReminderSendAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
