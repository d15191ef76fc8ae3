/*
 * Started service that turns new-client notification ids into alarm screens. With alarms enabled
 * in settings, ACTION_ADD_NOTIFICATION gives a positive notification id to a lazily created
 * NotificationWorker on its own thread and holds a partial wake lock. The worker's listener queues
 * the event's AlarmKey and shows the next alarm, releasing the lock once the worker's queue is
 * empty. ACTION_CHECK_SHOW_NOTIFICATION shows the next queued alarm. ACTION_CLEAR_ALARM removes
 * one event's alarm, leaves the foreground state and stops the service when no alarm is left.
 */
package app.notifications.worker;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import java.lang.ref.WeakReference;

import app.connection.ConnectionManager;
import app.log.CrashLogger;

import ru.dalvetix.model.Event;
import ru.dalvetix.screens.NewClientsSettingsActivity;

public class NewClientAlarmService extends Service {

    public static final String ACTION_ADD_NOTIFICATION = "ru.dalvetix.push.newclients.NewClientAlarmService.ACTION_ADD_NOTIFICATION";
	public static final String ACTION_CLEAR_ALARM = "ru.dalvetix.push.newclients.NewClientAlarmService.ACTION_CLEAR_ALARM";
	public static final String ACTION_CHECK_SHOW_NOTIFICATION = "ru.dalvetix.push.newclients.NewClientAlarmService.ACTION_CHECK_SHOW_NOTIFICATION";

	public static final String EXTRA_NOTIFICATION_ID = "ru.dalvetix.push.newclients.NewClientAlarmService.EXTRA_NOTIFICATION_ID";
	public static final String EXTRA_EVENT_ID = "ru.dalvetix.push.newclients.NewClientAlarmService.EXTRA_EVENT_ID";

	/**
	 * Created on the first ACTION_ADD_NOTIFICATION and reused for the life of the service.
	 */
	public NotificationWorker worker;
	public AlarmController alarmController;
	/**
	 * Created on the first command and shared between the add handling and the worker listener.
	 */
	public PowerManager.WakeLock wakeLock;

	/**
	 * The explicit component makes the intent reach this service in the app's own package.
	 */
	public static void startCheckNotification(Context context) {
		Intent checkIntent = new Intent(ACTION_CHECK_SHOW_NOTIFICATION);
		checkIntent.setComponent(new ComponentName(context.getPackageName(), NewClientAlarmService.class.getName()));
		context.startService(checkIntent);
	}

	/**
	 * onStartCommand ignores event ids of 0 or less.
	 */
	public static void clearAlarm(Context context, int eventId) {
		Intent clearIntent = new Intent(ACTION_CLEAR_ALARM);
		clearIntent.setComponent(new ComponentName(context.getPackageName(), NewClientAlarmService.class.getName()));
		clearIntent.putExtra(EXTRA_EVENT_ID, eventId);
		context.startService(clearIntent);
	}

	public static void log(String message) {
		CrashLogger.instance.log("NewClientAlarmService", message);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The lock is created before the null-intent check, so every later command finds it.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:NewClientAlarmService");
		}

		// A null intent arrives when the system restarts the sticky service with no pending
		// command; nothing is done and this start returns START_NOT_STICKY.
		if (intent == null) {
			return NewClientAlarmService.START_NOT_STICKY;
		}

		switch (intent.getAction()) {
			case ACTION_ADD_NOTIFICATION:
				// With new-client alarms turned off, the service stops itself and the worker is
				// never created or fed.
				if (!NewClientsSettingsActivity.loadEnabled(this)) {
					stopSelf();
					return START_NOT_STICKY;
				}

				if (worker == null) {
					worker = new NotificationWorker(
							getFilesDir().getAbsolutePath(),
							new NotificationWorker.NotificationListener() {
								@Override
								public void onEventNotification(Event event, boolean queueEmpty) {
									AlarmController.AlarmKey alarmKey = new AlarmController.AlarmKey(event.id);
									if (!getAlarmController().queue.contains(alarmKey)) {
										getAlarmController().queue.add(alarmKey);
									}
									getAlarmController().showNextAlarm();
									if (queueEmpty && wakeLock.isHeld()) wakeLock.release();
								}
							});
				}

				// A missing or non-positive id only makes sure the worker exists.
				if (intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0) > 0) {
					log("received notification for notificationId: "
							+ intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));

					// Wake locks are reference counted by default. Releasing first keeps a single
					// hold instead of stacking them, and each notification restarts the ten-minute
					// timeout.
					if (wakeLock.isHeld()) wakeLock.release();
					wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);

					NotificationWorker notificationWorker = worker;
					int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
					// the worker thread is started with the first notification
					if (notificationWorker.workerThread == null) {
						// The worker is registered with ConnectionManager through a weak
						// reference. Its connected condition is created from its own lock before
						// the thread starts, so it already exists when the thread runs.
						ConnectionManager.instance.listeners.add(new WeakReference<>(notificationWorker));
						notificationWorker.connected = notificationWorker.lock.newCondition();
						(notificationWorker.workerThread = new Thread(new NotificationProcessor(notificationWorker),
								"NotificationIdWorker")).start();
					}
					// Notification ids that are already queued are not added twice.
					NotificationWorker.NotificationIdEntry notificationKey = new NotificationWorker.NotificationIdEntry(notificationId);
					if (!notificationWorker.queue.contains(notificationKey)) {
						notificationWorker.queue.add(notificationKey);
					}
				}
				break;
			case ACTION_CHECK_SHOW_NOTIFICATION:
				getAlarmController().showNextAlarm();
				break;
			case ACTION_CLEAR_ALARM:
				int eventId = intent.getIntExtra(EXTRA_EVENT_ID, 0);
				if (eventId > 0) {
					AlarmController controller = getAlarmController();
					AlarmController.AlarmKey alarmKey = new AlarmController.AlarmKey(eventId);
					if (controller.queue.contains(alarmKey)) {
						controller.queue.remove(alarmKey);
					}
					// stopForeground(true) also removes the foreground notification, and clearing
					// the flag keeps it from being called again.
					if (controller.foregroundStarted) {
						controller.service.stopForeground(true);
						controller.foregroundStarted = false;
					}
					// The service stops only when no alarm remains, so pending alarms keep it
					// running.
					if (controller.queue.isEmpty()) {
						controller.service.stopSelf();
					}
				}
				break;
		}

		// Handled and unknown actions alike ask the system to restart the service if it is killed.
		return START_STICKY;
	}

	/**
	 * Created lazily on first use; every caller shares this one controller and its queue.
	 */
	public AlarmController getAlarmController() {
		if (alarmController == null) {
			alarmController = new AlarmController(this);
		}
		return alarmController;
	}
}
