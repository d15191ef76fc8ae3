/*
 * A marketplace-approved master with nine-to-six hours gets a schedule reminder alarm at 10:00
 * three days ahead once the main screen starts. Firing it shows the confirm notification and moves
 * the alarm to 10:00 tomorrow. The next main screen starts the reminder activity, where 12:00 is
 * tapped in two lists and confirmed. The server then has slot 48 closed on both days after today,
 * while slot 52 stays open tomorrow. A master not approved for the marketplace gets no alarm at
 * all.
 */
package ru.dalvetix.screens.schedule_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.api.callbacks.RequestManager;
import app.schedule.reminder.ReminderScheduler;
import app.util.AppUtils;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.screens.MainActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 43: three days without filling in the schedule bring the 10:00 reminder; slots are then marked taken. */
@RunWith(AppTestRunner.class)
public class ScheduleRemindActivityTest {

    /**
     * Looks through all scheduled alarms for the one whose PendingIntent carries the reminder
     * action, and returns null when there is none.
     */
    private static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("ru.dalvetix.SCHEDULE_REMINDER_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    /**
     * Sets 10:00 on the given day's calendar, as returned by Visits.day.
     */
    private static long tenOn(int dayOffset) {
        Calendar day = AppUtils.toCalendar(Visits.day(dayOffset));
        day.set(Calendar.HOUR_OF_DAY, 10);
        return day.getTimeInMillis();
    }

    /**
     * Lays out the activity first so the list has child views, then climbs from the view showing
     * the time up to the first parent with a click listener.
     */
    private static void tapTime(ScheduleRemindActivity remind, View list, String time) {
        Visits.layout(remind);
        View hit = Ui.find(list, time);
        while (!hit.hasOnClickListeners()) hit = (View) hit.getParent();
        hit.performClick();
    }

    @Test
    public void reminderAtTenAfterThreeDaysThenSlotsMarkedTaken() throws Exception {
        Accounts.master(true);
        // Marketplace approval is set before the main screen starts; the last test leaves it unset
        // and expects no alarm.
        Ui.<Master>call(cb -> RequestManager.getInstance().putMasterField("marketplace_status", "approved", cb));
        Visits.nineToSix();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(tenOn(3), nextAlarm().triggerAtTime);

        // Sending the PendingIntent runs the reminder as if the alarm had gone off.
        nextAlarm().operation.send();
        Ui.idleUntil(() -> !shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.schedule_reminder_confirm), shown.extras.getString(Notification.EXTRA_TITLE));
        // After firing, the next alarm moves from three days ahead to 10:00 tomorrow.
        assertEquals(tenOn(1), nextAlarm().triggerAtTime);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reminder screen is built from the intent the new main screen started.
        ScheduleRemindActivity remind = Robolectric.buildActivity(ScheduleRemindActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The lists are read only after loading finishes, so the time views exist.
        Ui.idleUntil(() -> !remind.centerAdapter.loading);
        tapTime(remind, remind.centerList, "12:00");
        tapTime(remind, remind.rightList, "12:00");
        remind.findViewById(R.id.schedule_confirm).performClick();
        Date tomorrow = Visits.day(1);
        Date after = Visits.day(2);
        // 12:00 is slot 12 × 4 = 48, and it must be closed on both days.
        Ui.idleUntil(() -> closed(tomorrow).contains(48) && closed(after).contains(48));
        // Slot 52, 13:00, is checked on tomorrow only.
        assertTrue(!closed(tomorrow).contains(52));
    }

    /**
     * Returns an empty list when the day has no schedule or no closed slots, so the contains
     * checks in the wait do not throw.
     */
    private static ArrayList<Integer> closed(Date day) {
        ArrayList<ScheduleSlots> saved = Ui.call(cb -> RequestManager.getInstance().getSchedule(day, day, false, cb));
        return saved.isEmpty() || saved.get(0).closed_slots == null ? new ArrayList<>() : saved.get(0).closed_slots;
    }

    @Test
    public void masterOutsideTheMarketplaceGetsNoReminder() {
        Accounts.master(true);
        // The scheduler is called directly, with no approval set.
        ReminderScheduler.instance.scheduleReminder();
        assertNull(nextAlarm());
    }
}
