/*
 * Turns an alarm broadcast into a log entry plus BootCompleteJobService work, enqueued with an
 * empty intent so the job service does the reminder processing.
 */
package ru.dalvetix.screens.master_sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.CrashLogger;

import ru.dalvetix.managers.boot.BootCompleteJobService;

public class ReminderSendAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CrashLogger.instance.log("SmsNotificationsManager", "notification receiver alarm");
        BootCompleteJobService.enqueueBootWork(context, new Intent());
    }
}
