/*
 * Checks, off the main thread, whether a pushed notification is about a newly created event and,
 * if so, raises the full-screen new-client alarm. Callers queue work with
 * enqueueNotificationCheck, which packs both ids into an intent. onHandleWork reads them back,
 * makes blocking API calls with the stored session key, and hands the alarm start to handler.
 * Nothing happens unless the new-clients setting is on, the event has thanks_to_moiprofi set and
 * the current time is within the configured period.
 */
package ru.dalvetix.push.newclients;

import androidx.core.app.JobIntentService;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.util.AppUtils;
import app.log.CrashLogger;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Notification;
import ru.dalvetix.screens.NewClientsSettingsActivity;

public class NewClientJobIntentService extends JobIntentService {
    private static final String EXTRA_NOTIFICATION_ID = NewClientJobIntentService.class.getSimpleName() + ".EXTRA_NOTIFICATION_ID";
    private static final String EXTRA_EVENT_ID = NewClientJobIntentService.class.getSimpleName() + ".EXTRA_EVENT_ID";

    /**
     * Built with no Looper argument while the service is constructed on the main thread, so posted
     * runnables run there rather than on the worker thread that calls onHandleWork.
     */
    public final Handler handler = new Handler();

    public static void enqueueNotificationCheck(Context context, int notificationId, int eventId) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        // Every enqueue uses job id 1001, since JobIntentService needs one fixed id per service
        // class, so all checks share one queue and run one after another.
        JobIntentService.enqueueWork(context, NewClientJobIntentService.class, 1001, intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        // A missing extra gives 0, which only matches a notification whose id is 0. A missing
        // event id reaches the alarm screen as 0, where the open-session button does nothing.
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        final int eventId = intent.getIntExtra(EXTRA_EVENT_ID, 0);

        SalonsAPI api = ApiProvider.getApi();

        try {
            if (NewClientsSettingsActivity.loadEnabled(this)) {
                // Only page 1 of the notification list is searched, so a notification not on that
                // page yields null and the check ends silently.
                Notification notification = AppUtils.findFirst(
                        api.getNotificationsMaster(1, RequestManager.getInstance().getSessionKey()).notifications,
                        n -> n.id == notificationId);

                if (notification != null &&
                        (notification.kind == Notification.NotificationKind.event_created ||
                                notification.kind == Notification.NotificationKind.event_created_by_customer_for_employer)) {

                    try {
                        if (api.getEventMaster(notification.data.id, RequestManager.getInstance().getSessionKey()).thanks_to_moiprofi
                                && NewClientsSettingsActivity.isWithinPeriod(getApplicationContext())) {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    NewClientsAlarmActivity.startAlarm(NewClientJobIntentService.this, eventId);
                                }
                            });
                        }

                    } catch (Exception e) {
                        CrashLogger.instance.log("NewClientJobIntentService", "error while processing event: " + e.toString());
                        CrashLogger.instance.logException(e);
                    }
                }
            }

        } catch (Exception e) {
            CrashLogger.instance.log("NewClientJobIntentService", "error while requesting notification: " + e.toString());
            CrashLogger.instance.logException(e);
        }
    }
}
