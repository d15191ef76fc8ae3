/*
 * Handles actions on reminder notifications. createSendIntent and createCloseIntent build
 * broadcasts that carry a ReminderNotification row id and an action code. onReceive loads that row
 * and marks it used or closed. For a send, it also opens an SMS composer or WhatsApp, prefilled
 * with the message, depending on the row's channel. createSmsIntent and createWhatsappIntent build
 * those launch intents.
 */
package ru.dalvetix.screens.master_sms;

import app.storage.SalonUtils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import app.db.ActiveQuery;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.ReminderNotification;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Extra keys shared by the PendingIntent builders and onReceive.
     */
    public static final String PARAMS_ACTION = "ReminderReceiver.PARAMS_ACTION";
    public static final String PARAMS_MESSAGE = "ReminderReceiver.PARAMS_MESSAGE";
    public static final String PARAM_REMINDER_ID = "ReminderReceiver.PARAM_REMINDER_ID";

    /**
     * Action codes stored under PARAMS_ACTION.
     */
    private static final int ACTION_SEND_SMS = 1;
    private static final int ACTION_CLOSE = 2;

    //*******************************************************************************
    // Library
    //********************************************************************************
    public static Intent createSmsIntent(Event event, String text) {
        // smsto: URI with the contact's phone; the text goes in the sms_body extra.
        Uri uri = Uri.parse(ActiveQuery.builder("smsto:").append(event.contact.phone).toString());
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", text);

        // NEW_TASK is required because these intents are started from a receiver context, not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    //*******************************************************************************
    // BroadcastReceiver
    //********************************************************************************
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra looks up row 0; if no row matches, the broadcast is ignored.
        ReminderNotification notification = ActiveQuery.from(ReminderNotification.class)
                .where("Id=?", intent.getLongExtra(PARAM_REMINDER_ID, 0)).executeSingle();
        if (notification == null) return;


        // A broadcast without an action code is treated as a send.
        switch (intent.getIntExtra(PARAMS_ACTION, ACTION_SEND_SMS)) {
            case ACTION_SEND_SMS:
                // The row is marked used and saved before any app is launched.
                notification.used = true;
                notification.save();
                Event event = SalonUtils.getEventById(notification.eventId);
                String message = intent.getStringExtra(PARAMS_MESSAGE);

                // A channel other than whatsapp or sms only marks the row used.
                if ("whatsapp".equals(notification.channel)) {
                    context.startActivity(createWhatsappIntent(context, event, message));
                    // The PanelStateEvent is posted on EventBus after WhatsApp is started.
                    EventBus.getDefault().post(new WhatsappFloatingService.PanelStateEvent());
                }

                if ("sms".equals(notification.channel)) {
                    context.startActivity(createSmsIntent(event, message));
                }

                break;
            case ACTION_CLOSE:
                notification.closed = true;
                notification.save();
                break;
        }

    }

    public static Intent createWhatsappIntent(Context context, Event event, String message) {
        Intent intent = new Intent();
        String url = ActiveQuery.builder("https://api.whatsapp.com/send?phone=").append(event.contact.phone).toString();
        try {
            // The message is URL-encoded as UTF-8 into the text parameter; if encoding throws, the
            // URL has only the phone.
            url += "&text=" + URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String selectedPackage = "com.whatsapp";

        PackageManager packageManager = context.getPackageManager();
        // The business package is preferred, then the standard one. If neither is installed, no
        // package is set, so the system chooses any handler for the https link.
        try {
            packageManager.getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
            selectedPackage = "com.whatsapp.w4b";
        } catch (Throwable ex) {
            try {
                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            } catch (Throwable ex2) {
                selectedPackage = "";
            }
        }

        if (!TextUtils.isEmpty(selectedPackage))
            intent.setPackage(selectedPackage);
        intent.setData(Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    public static PendingIntent createSendIntent(Context context, ReminderNotification notification, String text) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), ReminderReceiver.class.getName()));
        intent.setPackage(context.getPackageName());
        intent.putExtra(PARAMS_MESSAGE, text);
        intent.putExtra(PARAM_REMINDER_ID, notification.getId());
        intent.putExtra(PARAMS_ACTION, ACTION_SEND_SMS);

        // The request code is the row id, so each reminder gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the message on reuse.
        return PendingIntent.getBroadcast(context, notification.getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createCloseIntent(Context context, ReminderNotification notification) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), ReminderReceiver.class.getName()));
        intent.setPackage(context.getPackageName());
        intent.putExtra(PARAM_REMINDER_ID, notification.getId());
        intent.putExtra(PARAMS_ACTION, ACTION_CLOSE);

        // MAX_VALUE minus the id keeps the close code apart from the send code. For example, id 5
        // gives send 5 and close 2147483642.
        return PendingIntent.getBroadcast(context, Integer.MAX_VALUE - notification.getId().intValue(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
