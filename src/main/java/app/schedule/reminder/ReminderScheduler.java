/*
 * Sets or cancels the schedule-reminder alarm from the state that ReminderStateStore has stored. A
 * disabled state cancels the broadcast, a waiting state sets the alarm at the state's push time,
 * and an active sending state sets it for 10:00 the next day. init must run before the static
 * instance is used.
 */
package app.schedule.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.activeandroid.util.Log;

import java.util.Calendar;
import java.util.Date;

import app.config.AppConfig;
import app.log.CrashLogger;
import app.util.AppUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.screens.schedule_reminder.ScheduleReminderReceiver;

public class ReminderScheduler {
    public static ReminderScheduler instance;

    public Context context;
    public ReminderStateStore stateStore;

    public ReminderScheduler(Context context) {
        this.context = context;
        stateStore = new ReminderStateStore();
    }

    /**
     * Production builds send the message to CrashLogger; other builds write it to logcat.
     */
    public final void logDebug(String message) {
        if (AppConfig.buildType == SalonApp.Environment.PRODUCTION) {
            CrashLogger.instance.log("ScheduleReminder", message);
        } else {
            Log.d("ScheduleReminder", message);
        }
    }

    public static void init(Context context) {
        instance = new ReminderScheduler(context);
    }

    public void scheduleReminder() {
        Intent notificationIntent = new Intent(context, ScheduleReminderReceiver.class);
        notificationIntent.setAction("ru.dalvetix.SCHEDULE_REMINDER_ALARM");
        // The same request code and action are used on every call, so the cancel below matches
        // this PendingIntent, and FLAG_UPDATE_CURRENT reuses any existing one rather than adding
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 9228, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        ReminderStateStore.ReminderState state = stateStore.readState(context);
        if (state instanceof ReminderStateStore.DisabledState) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            logDebug("notification canceled");
        }
        // DisabledState is never active, a waiting state always is, and a sending state is active
        // only while orderCount is below 14.
        if (state.isActive()) {
            if (state instanceof ReminderStateStore.WaitingForTimeoutState) {
                ReminderStateStore.WaitingForTimeoutState currState = (ReminderStateStore.WaitingForTimeoutState) state;
                logDebug("scheduling start of reminder seria at: " + new Date(currState.getPushTime()));
                scheduleAt(pendingIntent, currState.getPushTime());
            }
            if (state instanceof ReminderStateStore.SendingPushesState) {
                ReminderStateStore.SendingPushesState currState = (ReminderStateStore.SendingPushesState) state;
                // Example: called at 15:30 on the 5th, the alarm is set for 10:00 on the 6th.
                Calendar date = AppUtils.startOfDay(Calendar.getInstance());
                date.set(Calendar.HOUR_OF_DAY, 10);
                date.add(Calendar.DAY_OF_YEAR, 1);
                logDebug("scheduling seria reminder at: " + date.getTime() + " seria order: " + currState.orderCount);
                scheduleAt(pendingIntent, date.getTimeInMillis());
            }
        }
    }

    /**
     * Sets an exact RTC_WAKEUP alarm on wall-clock time that wakes the device. On Android M and
     * later, setExactAndAllowWhileIdle lets it also fire in Doze; a new alarm with the same
     * PendingIntent replaces the earlier one.
     */
    public final void scheduleAt(PendingIntent pendingIntent, long time) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
        logDebug("schedule reminder scheduled at: " + new Date(time));
    }
}
