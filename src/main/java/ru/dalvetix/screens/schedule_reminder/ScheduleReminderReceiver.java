/*
 * Handles the reminder broadcast by posting a high-priority notification that opens MainActivity
 * when tapped. It then keeps the reminder state in its sending-pushes form and asks
 * ReminderScheduler to schedule the next reminder. All Android calls use the scheduler singleton's
 * context rather than the context passed to onReceive.
 */
package ru.dalvetix.screens.schedule_reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.leeloostore.R;

import app.schedule.reminder.ReminderScheduler;
import app.schedule.reminder.ReminderStateStore;

import ru.dalvetix.screens.MainActivity;

public class ScheduleReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // ReminderScheduler.instance must already exist, since its context, state store and
        // scheduling are all used below.
        ReminderScheduler scheduler = ReminderScheduler.instance;
        scheduler.logDebug("notification received");
        NotificationManager notificationManager = (NotificationManager) scheduler.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent mainActivityIntent = new Intent(scheduler.context, MainActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP
        // finishes any activities above an existing MainActivity instead of stacking a new one.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(scheduler.context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(scheduler.context, "ru.dalvetix.MasterReminderScheduler");
        builder.setSmallIcon(R.drawable.ic_logo);
        builder.setContentTitle(scheduler.context.getResources().getString(R.string.schedule_reminder_confirm));
        builder.setContentText(scheduler.context.getResources().getString(R.string.schedule_reminder_push_text));
        builder.setAutoCancel(true);
        builder.setSound(uri);
        builder.setLights(Color.GREEN, 3000, 3000);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(scheduler.context.getResources().getString(R.string.schedule_reminder_push_text));
        builder.setStyle(bigTextStyle);
        builder.setContentIntent(contentIntent);
        builder.setPriority(Notification.PRIORITY_HIGH);
        // Fixed id 0, so a new reminder replaces any earlier one still shown instead of adding
        // another.
        notificationManager.notify(0, builder.build());

        // Store the reminder state again, starting from 1 when none is saved yet
        ReminderStateStore stateStore = scheduler.stateStore;
        Context schedulerContext = scheduler.context;
        ReminderStateStore.ReminderState state = stateStore.readState(schedulerContext);
        if (state instanceof ReminderStateStore.SendingPushesState) {
            // An existing sending state is saved again with its orderCount unchanged.
            stateStore.saveState(schedulerContext, new ReminderStateStore.SendingPushesState(((ReminderStateStore.SendingPushesState) state).orderCount));
        } else {
            stateStore.saveState(schedulerContext, new ReminderStateStore.SendingPushesState(1));
        }
        // The next reminder is scheduled only after the new state has been written.
        scheduler.scheduleReminder();
    }
}
