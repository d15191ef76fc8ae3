/*
 * On any broadcast it receives, it logs the event and queues BootCompleteJobService to do the
 * reminder work.
 */
package ru.dalvetix.managers.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.CrashLogger;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CrashLogger.instance.log("SmsNotificationsManager", "boot complete received");
        // Passes a fresh, empty intent rather than the received one.
        BootCompleteJobService.enqueueBootWork(context, new Intent());
    }
}
