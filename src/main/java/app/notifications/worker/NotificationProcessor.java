/*
 * Drains the worker's persistent queue of notification ids on a background thread, one entry per
 * pass, while holding the worker's lock. Each pass waits until the device is online, takes an id,
 * and looks it up in a cached notifications result, refetching once on a miss. For the two
 * event-creation kinds it loads the event and posts it to the listener through the worker's
 * handler. The volatile stopped flag is checked only between steps, so stopping is cooperative.
 * Failures are logged, reset the queue and session on a 401 response, and pause the loop for five
 * seconds.
 */
package app.notifications.worker;

import android.text.TextUtils;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.util.AppUtils;
import app.log.CrashLogger;

import retrofit.RetrofitError;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Event;

public class NotificationProcessor implements Runnable {

    public final NotificationWorker worker;

    public NotificationProcessor(NotificationWorker notificationWorker) {
        this.worker = notificationWorker;
    }

    @Override
    public void run() {
        // The lock is taken at the start of every pass and released once before the next one. The
        // two early continue paths unlock for themselves because continue skips the unlock at the
        // end of the loop.
        while (!worker.stopped) {
            worker.lock.lock();
            // This is a loop, not a single await, so a wakeup that comes while still offline puts
            // the thread back to sleep. await releases the lock while it waits.
            while (!ConnectionManager.instance.isOnline() && !worker.stopped) {
                try {
                    worker.connected.await();
                } catch (InterruptedException ex) {

                }
            }
            if (!worker.stopped) {
                NotificationWorker.NotificationIdEntry notification = null;
                try {
                    // The entry leaves the queue here. If the session key is empty it is not put
                    // back, so ids that arrive while logged out are skipped.
                    notification = worker.queue.take();
                    if (TextUtils.isEmpty(RequestManager.getInstance().getSessionKey())) {
                        worker.lock.unlock();
                        continue;
                    } else {
                        NewClientAlarmService.log("NotificationIdWorker: processing event");
                    }
                    final int id = notification.notificationId;
                    SalonsAPI salonsAPI = ApiProvider.getApi();
                    ru.dalvetix.model.Notification notificationToAlarm = null;
                    // The result is cached on the worker and reused for later entries. It is
                    // fetched with argument 1 only when nothing is cached yet.
                    if (worker.notifications == null) {
                        worker.notifications = salonsAPI.getNotificationsMaster(1, RequestManager.getInstance().getSessionKey());
                    }
                    notificationToAlarm = AppUtils.findFirst(worker.notifications.notifications, x -> x.id == id);
                    // A miss may only mean the cache is stale, so the list is fetched once more. A
                    // second miss skips the id.
                    if (notificationToAlarm == null) {
                        worker.notifications = salonsAPI.getNotificationsMaster(1, RequestManager.getInstance().getSessionKey());
                        notificationToAlarm = AppUtils.findFirst(worker.notifications.notifications, x -> x.id == id);
                        if (notificationToAlarm == null) {
                            worker.lock.unlock();
                            continue;
                        }
                    }
                    // Only these two kinds lead to an event request; any other kind ends the pass
                    // without notifying.
                    if (notificationToAlarm.kind == ru.dalvetix.model.Notification.NotificationKind.event_created ||
                            notificationToAlarm.kind == ru.dalvetix.model.Notification.NotificationKind.event_created_by_customer_for_employer) {
                        Event eventToAlarm = salonsAPI.getEventMaster(notificationToAlarm.data.id, RequestManager.getInstance().getSessionKey());
                        final Event f_event = eventToAlarm;
                        if (eventToAlarm.thanks_to_moiprofi) {
                            // The listener runs on the handler's thread. queue.isEmpty() is
                            // evaluated when the posted runnable runs, so it reflects the queue at
                            // that moment.
                            worker.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    worker.listener.onEventNotification(f_event, worker.queue.isEmpty());
                                }
                            });
                        }
                    }
                } catch (InterruptedException ex) {

                } catch (Exception e) {
                    // A 401 response clears the queue and the session. Any other Retrofit error,
                    // including one with no response, neither clears nor re-adds the entry. A
                    // non-Retrofit exception puts the entry back through add.
                    if (e instanceof RetrofitError) {
                        if (((RetrofitError) e).getResponse() != null
                                && ((RetrofitError) e).getResponse().getStatus() == 401) {
                            worker.queue.clear();
                            // Clearing the session key is posted to the handler's thread rather
                            // than done on this one.
                            worker.handler.post(() -> RequestManager.getInstance().clearSessionKey());
                            NewClientAlarmService.log("NotificationIdWorker: unauthorized, queue and session reset");
                        }
                    } else {
                        worker.queue.add(notification);
                    }
                    NewClientAlarmService.log("NotificationIdWorker: processing failed");
                    CrashLogger.instance.logException(e);
                    // The pause is taken while still holding the lock, so a failing request is
                    // retried at most once every five seconds.
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                NewClientAlarmService.log("NotificationIdWorker: processing successful");
            }
            worker.lock.unlock();
        }
    }
}
