/*
 * Keeps a local table of pending appointment reminders and turns them into notifications when each
 * one is due. scheduleEventReminders builds or updates one row per event, reminder period and
 * channel (push, whatsapp or sms) from the event's remind settings, and deletes rows that no
 * longer apply. refreshReminders then shows every unsent row whose firing time has passed and
 * whose event is still ahead, marks it sent, and sets a single system alarm for the earliest
 * remaining row. Channel-specific methods show a notification to the master or, for customer
 * channels, a notification whose tap goes to ReminderReceiver. The static notificationId counter
 * is shared by all of these methods.
 */
package app.master.sms;

import androidx.core.app.NotificationCompat;
import app.storage.SalonUtils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.notifications.WhatsAppListFragment;
import app.sms2.SmsServiceManager;
import app.sms2.SmsTemplateRenderer;
import app.util.AppUtils;
import app.log.CrashLogger;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.ReminderNotification;
import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.model.SmsSettings;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.NewClientsSettingsActivity;
import ru.dalvetix.screens.master_sms.MasterRemindSettingsActivity;
import ru.dalvetix.screens.master_sms.ReminderReceiver;
import ru.dalvetix.screens.master_sms.ReminderSendAlarmReceiver;
import ru.dalvetix.screens.master_sms.WhatsappFloatingService;

/**
 * Process-wide singleton: callers must run initialize once before getInstance, or they get null.
 */
public class MasterReminderScheduler {
    /**
     * Shared counter for notification ids and PendingIntent request codes; it is static and not
     * stored, so it starts at 1000 again in each new process.
     */
    public static int notificationId = 1000;
    /**
     * Set only by initialize; the null check there is not synchronized.
     */
    public static MasterReminderScheduler instance;
    public Context context;

    /**
     * Keeps the given context for every later notification and alarm call, and registers the
     * notification channel the builders below post to.
     */
    public MasterReminderScheduler(Context context) {
        this.context = context;
        // Notification channels exist only from Android O onward; older versions take sound,
        // lights and priority from each builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String channelId = "ru.dalvetix.MasterReminderScheduler";
            String channelName = context.getString(R.string.notification_channel_name);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // This id must match the id passed to every NotificationCompat.Builder in this class,
            // or the notifications land on an unregistered channel.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLightColor(0xFF00FF00);
            mChannel.enableLights(true);
            mChannel.setSound(soundUri,null);

            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Only the first call creates the instance; later calls keep the first context and do not
     * replace it.
     */
    public static void initialize(Context context) {
        if (instance == null)
            instance = new MasterReminderScheduler(context);
    }

    public static MasterReminderScheduler getInstance() {
        return instance;
    }

    /**
     * Since && binds tighter than ||, this is true for a master-target setting with Android push,
     * or for a customer-target setting with Android WhatsApp or Android SMS. Any other target/flag
     * mix counts as no device-side delivery.
     */
    public static boolean isAndroidDelivery(SmsSetting s) {
        return s.target== SmsSetting.Target.master && s.is_send_push_by_android ||
                s.target== SmsSetting.Target.customer && s.is_send_whatsapp_by_android || s.target== SmsSetting.Target.customer && s.is_send_sms_by_android;
    }

    /**
     * Rebuilds the stored rows for each event, then sends and re-arms once for the whole batch. An
     * empty list returns before refreshReminders runs.
     */
    public void scheduleEvents(List<Event> events) {
        if (events.isEmpty())
            return;
        for (Event ev : events) {
            scheduleEventReminders(ev);
        }
        refreshReminders();
    }

    /**
     * Returns the reminders that should be shown right now: unsent, firing time already passed,
     * and event start still in the future. A missed reminder whose event has begun is left out
     * here but stays unsent in the table.
     */
    public final List<ReminderNotification> loadUnsentNotifications() {
        List<ReminderNotification> unsentList = new Select()
                .from(ReminderNotification.class).where("Sent = '0'").execute();
        List<ReminderNotification> sendList = new ArrayList<>(unsentList.size());
        for (ReminderNotification n : unsentList) {
            // Example: firing at 09:00 for a 12:00 event, checked at 10:00, is included; checked
            // at 12:30, it is skipped.
            if (n.getFiringTime().getTime() < System.currentTimeMillis() && n.getEventCalendar().getTimeInMillis() > System.currentTimeMillis()) {
                sendList.add(n);
            }
        }
        return sendList;
    }

    /**
     * Single-event form of scheduleEvents; a null event is ignored without touching the alarm.
     */
    public void scheduleEvent(Event event) {
        if (event == null)
            return;
        scheduleEventReminders(event);
        refreshReminders();
    }

    /**
     * Due reminders are sent and marked sent before the alarm is chosen, so scheduleNextAlarm does
     * not pick a row whose firing time has already passed. Such a row would set an alarm in the
     * past that fires at once.
     */
    public void refreshReminders() {
        try {
            sendPendingNotifications();
            scheduleNextAlarm();
        } catch (SecurityException e) {
            // Only SecurityException is caught here, which covers alarm or notification calls the
            // system refuses; other exceptions reach the caller.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

 /**
  * Renders the reminder's template text for the given notification.
  */
 public static String buildMessageText(Context context, ReminderNotification n) throws SmsTemplateRenderer.TemplateException {
  // A template error is not caught here; sendPendingNotifications catches it and then sends an
  // empty text.
  SmsTemplateRenderer renderer = new SmsTemplateRenderer();
  return renderer.renderTemplate(context, n.text, SmsTemplateRenderer.TemplateParams.fromReminder(n));

 }

    /**
     * Returns 1 when some master-target setting has Android push on, or, failing that, when
     * NewClientsSettingsActivity.loadEnabled reports true; otherwise it returns 0.
     */
    public static int hasPushSettings(SmsSettings settings) {
        List<SmsSetting> masterSettings = settings.getMasterSettings();
        boolean hasEnabled = false;
        boolean hasSettings = false;
        // A setting without Android push is skipped by the continue, so hasSettings becomes true
        // as soon as one master setting has push on.
        for (SmsSetting setting : masterSettings) {
            if (!hasEnabled && !setting.is_send_push_by_android)
                continue;

            hasSettings = true;
        }

        boolean hasBirthdays = false;
        // The birthday flag is read only when no push setting was found, because the result is
        // already 1 otherwise.
        if (!hasSettings) {
            if (NewClientsSettingsActivity.loadEnabled(SalonApp.instance))
                hasBirthdays = true;

        }

        hasSettings = hasSettings || hasBirthdays;
        return hasSettings ? 1 : 0;
    }

    /**
     * Posts a plain notification to the master; tapping it opens MainActivity with the event id as
     * the "event_id" extra.
     */
    public void showReminderNotification(int eventId, String body) {
        CrashLogger.instance.log("MasterReminderScheduler", "showing reminder notification: " + body);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("event_id", eventId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the current counter value, so each reminder gets its own
        // PendingIntent. With FLAG_UPDATE_CURRENT, a shared code would let a later reminder
        // overwrite an earlier one's event_id.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                notificationId, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // One call uses two counter values. Example: starting at 1000, the PendingIntent gets
        // request code 1000, the notification gets id 1001, and the counter ends at 1002.
        notificationId++;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ru.dalvetix.MasterReminderScheduler");

        builder.setSmallIcon(R.drawable.ic_logo);
        builder.setContentTitle(context.getResources().getString(R.string.notification_channel_name));
        builder.setContentText(body);

        builder.setAutoCancel(true);
        builder.setSound(soundUri);
        builder.setLights(0xFF00FF00, 3000, 3000);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        builder.setStyle(bigTextStyle);
        builder.setContentIntent(contentIntent);

        builder.setPriority(Notification.PRIORITY_HIGH);
        Notification notification = builder.build();

        // Posting with a fresh id each time keeps earlier reminders on screen instead of replacing
        // them.
        notificationManager.notify(notificationId, notification);
        CrashLogger.instance.log("MasterReminderScheduler", "notification shown reminder");

        notificationId++;

    }

    /**
     * Shows the master a prompt to send the rendered text to the customer over WhatsApp.
     * ReminderReceiver builds the tap action and the dismiss action from the stored reminder.
     */
    public void showWhatsappNotification(ReminderNotification reminderNotification, String messageText) {
        CrashLogger.instance.log("MasterReminderScheduler", "showing whatsapp notification (app:"+ AppUtils.isWhatsappInstalled(context)+"): " + messageText);
        // Without WhatsApp the method returns before the floating-button check below.
        // sendPendingNotifications still marks the reminder sent.
        if (!AppUtils.isWhatsappInstalled(context))
            return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Event ev = SalonUtils.getEventById(reminderNotification.eventId);
        // The notification is built only when the event can be loaded and its contact has a phone
        // number; otherwise only the floating-button check below runs.
        if (ev != null && ev.contact != null && !TextUtils.isEmpty(ev.contact.phone)) {
            Intent openChatIntent = new Intent(Intent.ACTION_VIEW);
            PendingIntent openChat = ReminderReceiver.createSendIntent(context, reminderNotification, messageText);
            String contentText = context.getString(R.string.notification_whatsapp_reminder_send)+messageText;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ru.dalvetix.MasterReminderScheduler");

            builder.setSmallIcon(R.drawable.ic_logo);
            builder.setContentTitle(context.getResources().getString(R.string.notification_whatsapp_reminder));

            builder.setContentText(contentText);
            builder.setAutoCancel(true);
            builder.setSound(soundUri);
            builder.setLights(0xFF00FF00, 3000, 3000);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(contentText);
            builder.setStyle(bigTextStyle);
            builder.setContentIntent(openChat);
            // The delete intent lets ReminderReceiver react when the master swipes the
            // notification away without sending.
            PendingIntent deleteIntent = ReminderReceiver.createCloseIntent(context, reminderNotification);
            builder.setDeleteIntent(deleteIntent);
            builder.setPriority(Notification.PRIORITY_HIGH);

            Notification notification = builder.build();
            CrashLogger.instance.log("MasterReminderScheduler", "notification shown whatsapp");

            notificationManager.notify(notificationId, notification);
            // Unlike the push case, this uses a single counter value for the notification id.
            notificationId++;
        }

        // show the floating button while WhatsApp reminders are still pending
        if (WhatsAppListFragment.countPendingToday() > 0)
            WhatsappFloatingService.start(context);
    }

    /**
     * Works like the WhatsApp prompt but for SMS. It does not start the floating service.
     */
    public void showSmsNotification(ReminderNotification reminderNotification, String messageText) {
        CrashLogger.instance.log("MasterReminderScheduler", "showing SMS notification: " + messageText);
        // Returns without a notification when the SMS service does not report a compatible SMS
        // app; the caller still marks the reminder sent.
        if (!SmsServiceManager.instance.isSmsAppCompatible())
            return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Event ev = SalonUtils.getEventById(reminderNotification.eventId);
        // A reminder for a deleted event or a contact without a phone is dropped silently here.
        if (ev == null || ev.contact == null || TextUtils.isEmpty(ev.contact.phone))
            return;

        Intent openChatIntent = new Intent(Intent.ACTION_VIEW);
        PendingIntent openChat = ReminderReceiver.createSendIntent(context, reminderNotification, messageText);
        String contentText = context.getString(R.string.notification_whatsapp_reminder_send)+messageText;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ru.dalvetix.MasterReminderScheduler");

        builder.setSmallIcon(R.drawable.ic_logo);
        builder.setContentTitle(context.getResources().getString(R.string.notification_sms_reminder));

        builder.setContentText(contentText);
        builder.setAutoCancel(true);
        builder.setSound(soundUri);
        builder.setLights(0xFF00FF00, 3000, 3000);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentText);
        builder.setStyle(bigTextStyle);
        builder.setContentIntent(openChat);
        PendingIntent deleteIntent = ReminderReceiver.createCloseIntent(context, reminderNotification);
        builder.setDeleteIntent(deleteIntent);

        builder.setPriority(Notification.PRIORITY_HIGH);
        Notification notification = builder.build();
        CrashLogger.instance.log("MasterReminderScheduler", "notification shown whatsapp");

        notificationManager.notify(notificationId, notification);
        notificationId++;
    }

    /**
     * Tells whether WhatsApp reminders are active for the current master; returns false when no
     * master is loaded.
     */
    public boolean hasWhatsappEnabled() {
        Master m = GlobalData.getInstance().getMaster();
        if (m==null)
            return false;

        List<SmsSetting> settings = new ArrayList<>();
        SmsSettings smsSettings = m.getSmsSettings();
        if (smsSettings!=null) {
            // Collects every setting with the Android WhatsApp flag, whatever its target; only
            // whether the list is empty matters below.
            for (SmsSetting s : smsSettings) {
                if (s.is_send_whatsapp_by_android)
                    settings.add(s);
            }
        }

        // This needs at least one setting with WhatsApp delivery, and SalonUtils.isFeatureAvailable() must also hold.
        return !settings.isEmpty() && SalonUtils.isFeatureAvailable();
    }

    /**
     * Chooses the earliest-firing unsent reminder whose event has not started and points one
     * system alarm at it; ReminderSendAlarmReceiver receives the alarm.
     */
    public final void scheduleNextAlarm() {
        // When master notifications and WhatsApp are both off, the method returns and leaves any
        // alarm already set in place.
        if (!MasterRemindSettingsActivity.isNotificationsEnabled() && !hasWhatsappEnabled())
            return;
        CrashLogger.instance.log("MasterReminderScheduler", "rescheduling events");

        // pick the unsent reminder that fires first of those whose event is still ahead
        ReminderNotification nearestNotification = null;

        List<ReminderNotification> scheduledNotifications = new Select().
                from(ReminderNotification.class).where("Sent = '0'").execute();
        if (!scheduledNotifications.isEmpty()) {
            int startIndex = 0;
            // Finds the first row, in query order, whose event is still ahead, to seed the minimum
            // search.
            for (int i = 0; i < scheduledNotifications.size(); i++) {
                ReminderNotification n = scheduledNotifications.get(i);
                if (n.getEventCalendar().getTimeInMillis() >= System.currentTimeMillis())  {
                    nearestNotification = n;
                    startIndex = i;
                    break;
                }
            }
            if (nearestNotification != null) {
                // The scan goes on after the seed row. Rows whose event has started are skipped,
                // and any row with an earlier firing time replaces the current pick.
                startIndex++;
                long now = System.currentTimeMillis();
                for (; startIndex < scheduledNotifications.size(); startIndex++) {
                    ReminderNotification nextNotification = scheduledNotifications.get(startIndex);
                    // Example: rows firing at 14:00, 09:00 and 11:00, all for future events, give
                    // 09:00; a 08:00 row whose event already started is ignored.
                    if (nextNotification.getEventCalendar().getTimeInMillis() >= now && nextNotification.getFiringTime().before(nearestNotification.getFiringTime())) {
                        nearestNotification = scheduledNotifications.get(startIndex);
                    }
                }
            }
        }

        if (nearestNotification != null) {
            // The firing time can already be past if that reminder was not sent yet; the alarm
            // then fires almost at once.
            Date nextDate = nearestNotification.getFiringTime();
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, ReminderSendAlarmReceiver.class);
            intent.setAction("ru.dalvetix.sms.SMS_TIME_ALARM");
            // The fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on
            // every call, so each new alarm replaces the earlier one and only one reminder alarm
            // is ever pending.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 2824, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent alarmClockIntent = new Intent();
                alarmClockIntent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));

                alarmClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                alarmClockIntent.putExtra(MainActivity.EXTRA_SMS_SETTINGS, true);
                PendingIntent alarmClockPendingIntent = PendingIntent.getActivity(context, 2825, alarmClockIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // setAlarmClock fires at the exact time even in Doze. Tapping the system alarm
                // indicator opens MainActivity with the SMS settings extra, in this app's package.
                alarmMgr.setAlarmClock(new AlarmManager.AlarmClockInfo(nextDate.getTime(), alarmClockPendingIntent), alarmIntent);
            }
            else
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, nextDate.getTime(), alarmIntent);
            // Logged only when an alarm was actually set.
            CrashLogger.instance.log("MasterReminderScheduler", "notification scheduled: " + nearestNotification);
        }
    }

    /**
     * Shows every due reminder through its channel and marks each one sent, so a later call does
     * not show it again.
     */
    public void sendPendingNotifications() {
        // The lock on this instance keeps two callers from loading the same unsent rows and
        // showing them twice; loading and marking sent both happen inside it.
        synchronized (this) {
            if (!MasterRemindSettingsActivity.isNotificationsEnabled() && !hasWhatsappEnabled())
                return;

            List<ReminderNotification> notificationList = loadUnsentNotifications();
            CrashLogger.instance.log("MasterReminderScheduler", "got " + notificationList.size() + " notifications to send");
            for (ReminderNotification n : notificationList) {
                // The query already returns only unsent rows; this check also skips a row another
                // path has flagged as sent.
                if (n.sent)
                    continue;
                String text = "";
                // When rendering fails, text stays empty and the reminder is still shown and
                // marked sent with no message.
                try {
                    text = buildMessageText(context, n);
                } catch (SmsTemplateRenderer.TemplateException e) {
                    e.printStackTrace();
                }
                // Rows with no channel are treated as push, and the default is saved with the row
                // below.
                if (TextUtils.isEmpty(n.channel))
                    n.channel = "push";
                switch (n.channel) {
                    case "push":
                        showReminderNotification(n.eventId, text);
                        break;
                    case "whatsapp":
                        showWhatsappNotification(n, text);
                        break;
                    case "sms":
                        showSmsNotification(n, text);
                        break;
                    // An unknown channel shows nothing, yet the row is still marked sent, so it is
                    // not retried.
                    default:
                        break;

                }
                // Marked sent even when the channel method returned early (no WhatsApp, no SMS
                // app, no phone), so such reminders are not retried.
                n.sent = true;
                n.save();
            }
        }
    }

    /**
     * Syncs the stored reminder rows for one event with its remind settings. It returns after
     * deleting rows in several cases, and otherwise creates or updates one row per enabled setting
     * and channel. It does not send anything or set the alarm; callers follow it with
     * refreshReminders.
     */
    public final void scheduleEventReminders(Event event) {
        try {
            // Events of kind busy never get reminders, and their existing rows are left untouched.
            if (event.getKindOrDefault() == Event.EventType.busy)
                return;
            Master master = GlobalData.getInstance().getMaster();
            if (master == null)
                return;
            // The cutoff is the start of today, so an event later today is not removed here and
            // goes on to the checks below.
            Calendar now = AppUtils.startOfDay(Calendar.getInstance());
            if (event.date.compareTo(now.getTime()) < 0) {
                // remove all reminder notifications, they are overdue
                new Delete().from(ReminderNotification.class).where("EventId=?", event.id).execute();
                return;
            }

            // If the master has push off, WhatsApp is unavailable and there is no compatible SMS
            // app, there is nothing to deliver, so the event's rows are removed below.
            boolean hasScheduledReminders = MasterRemindSettingsActivity.isNotificationsEnabled() || hasWhatsappEnabled() ||
                    SmsServiceManager.instance.isSmsAppCompatible();
            // cancel all reminders if not scheduled or event is canceled
            if (!hasScheduledReminders ||
                    event.isPast() ||
                    event.state == Event.EventState.canceled ||
                    event.state == Event.EventState.moved ||
                    event.state == Event.EventState.rejected ||
                    (event.employer_id > 0 && master.id != event.employer_id) ||
                    (event.employer_id <= 0 && master.id != event.master_id)
            ) {
                // Only rows with a positive period are deleted here; rows with period 0 or less
                // stay in the table.
                new Delete().from(ReminderNotification.class).where("EventId=? AND Period > 0", event.id).execute();
                return;
            }

            boolean hasAnyReminder = false;

            // The event's own remind settings decide which channels it gets; the master's settings
            // are used only for the deletions at the end.
            Iterable<SmsSetting> remindSettings = event.getRemindSettings();
            if (remindSettings != null) {
                for (SmsSetting s : remindSettings) {
                    if (isAndroidDelivery(s)) {
                        hasAnyReminder = true;
                        break;
                    }
                }
            }

            // cancel if no settings are enabled
            if (!hasAnyReminder) {
                new Delete().from(ReminderNotification.class).where("EventId=? AND Period > 0", event.id).execute();
                return;
            }

            // The name of the event's master goes into the template; if that master is not found,
            // the current master's name is used.
            Master host = SalonUtils.getMasterById(event.master_id);
            if (host==null)
                host = master;
            // The employer defaults to the current master and is replaced by the event's employer
            // when one is set.
            Master employer = master;
            if (event.employer_id > 0)
                employer = SalonUtils.getMasterById(event.employer_id);

            List<ReminderNotification> updated = new ArrayList<>();

            // A single setting can yield up to three rows, one per channel, each found by event
            // id, period and channel.
            for (SmsSetting s : event.getRemindSettings()) {
                if (s.is_send_push_by_android && s.target==SmsSetting.Target.master) {
                    // An existing row is reused, so its sent flag and period are kept and only the
                    // event time, text and names are refreshed.
                    ReminderNotification notification = new Select()
                            .from(ReminderNotification.class)
                            .where("EventId=? AND Period=? AND Channel LIKE ?", event.id, s.period, "push").executeSingle();
                    if (notification == null) {
                        notification = new ReminderNotification();
                        notification.eventDate = event.date;
                        notification.masterId = master.id;
                        notification.eventHour = event.start_slot;
                        notification.eventId = event.id;
                        notification.masterName = host.getName();
                        notification.hostMasterName = employer.getName();
                        notification.period = s.period;
                        notification.channel = "push";
                        if (event.contact != null) {
                            notification.customerPhone = event.contact.getDigitsPhone();
                            notification.customerName = event.contact.getDisplayName();
                        }
                        // Push reminders use the setting's push text; the WhatsApp and SMS rows
                        // below use its SMS text.
                        notification.text = s.push_text;
                        CrashLogger.instance.log("MasterReminderScheduler", "notification added: " + notification);
                    } else {
                        notification.eventHour = event.start_slot;
                        notification.eventDate = event.date;
                        notification.text = s.push_text;
                        notification.masterName = host.getName();
                        notification.hostMasterName = employer.getName();
                        if (event.contact != null) {
                            notification.customerPhone = event.contact.getDigitsPhone();
                            notification.customerName = event.contact.getDisplayName();
                        }
                    }
                    updated.add(notification);
                }
                // WhatsApp rows are created only for customer-target settings, matching
                // isAndroidDelivery.
                if (s.is_send_whatsapp_by_android && s.target==SmsSetting.Target.customer) {
                    ReminderNotification notification = new Select()
                            .from(ReminderNotification.class)
                            .where("EventId=? AND Period=? AND Channel LIKE ?", event.id, s.period, "whatsapp").executeSingle();
                    if (notification == null) {
                        notification = new ReminderNotification();
                        notification.eventDate = event.date;
                        notification.masterId = master.id;
                        notification.eventHour = event.start_slot;
                        notification.eventId = event.id;
                        notification.masterName = host.getName();
                        notification.hostMasterName = employer.getName();
                        notification.period = s.period;
                        notification.channel = "whatsapp";
                        if (event.contact != null) {
                            notification.customerPhone = event.contact.getDigitsPhone();
                            notification.customerName = event.contact.getDisplayName();
                        }
                        notification.text = s.sms_text;
                        CrashLogger.instance.log("MasterReminderScheduler", "notification added: " + notification);
                    } else {
                        notification.eventHour = event.start_slot;
                        notification.eventDate = event.date;
                        notification.text = s.sms_text;
                        notification.masterName = host.getName();
                        notification.hostMasterName = employer.getName();
                        if (event.contact != null) {
                            notification.customerPhone = event.contact.getDigitsPhone();
                            notification.customerName = event.contact.getDisplayName();
                        }
                    }
                    updated.add(notification);
                }
                // SMS rows follow the same pattern as WhatsApp, with channel "sms".
                if (s.is_send_sms_by_android && s.target==SmsSetting.Target.customer) {
                    ReminderNotification notification = new Select()
                            .from(ReminderNotification.class)
                            .where("EventId=? AND Period=? AND Channel LIKE ?", event.id, s.period, "sms").executeSingle();
                    if (notification == null) {
                        notification = new ReminderNotification();
                        notification.eventDate = event.date;
                        notification.masterId = master.id;
                        notification.eventHour = event.start_slot;
                        notification.eventId = event.id;
                        notification.masterName = host.getName();
                        notification.hostMasterName = employer.getName();
                        notification.period = s.period;
                        notification.channel = "sms";
                        if (event.contact != null) {
                            notification.customerPhone = event.contact.getDigitsPhone();
                            notification.customerName = event.contact.getDisplayName();
                        }
                        notification.text = s.sms_text;
                        CrashLogger.instance.log("MasterReminderScheduler", "notification added: " + notification);
                    } else {
                        notification.eventHour = event.start_slot;
                        notification.eventDate = event.date;
                        notification.text = s.sms_text;
                        notification.masterName = host.getName();
                        notification.hostMasterName = employer.getName();
                        if (event.contact != null) {
                            notification.customerPhone = event.contact.getDigitsPhone();
                            notification.customerName = event.contact.getDisplayName();
                        }
                    }
                    updated.add(notification);
                }
            }

            if (!updated.isEmpty()) {
                for (ReminderNotification rn : updated) {
                    // A row is saved only while at least its period in hours remains before the
                    // event. Example: with period 24 and the event 30 hours away it is saved; 10
                    // hours away it is not, so a new row is never stored and changes to an
                    // existing row are not persisted.
                    if (rn.getEventCalendar().getTimeInMillis() - System.currentTimeMillis() >= rn.period * 1000 * 60 * 60)
                        rn.save();
                }
            }

            // Rows for master push periods that the master's own settings have turned off are
            // deleted, even if the event's remind settings still list them.
            for (SmsSetting s : master.getSmsSettings().getMasterSettings()) {
                if (!s.is_send_push_by_android)
                    new Delete().from(ReminderNotification.class).where("EventId = ? AND Period = ? AND Channel LIKE ?", event.id, s.period, "push").execute();
            }

            // The same cleanup for customer WhatsApp periods that are switched off in the master's
            // settings.
            for (SmsSetting s : master.getSmsSettings().getCustomerSettings()) {
                if (!s.is_send_whatsapp_by_android)
                    new Delete().from(ReminderNotification.class).where("EventId = ? AND Period = ? AND Channel LIKE ?", event.id, s.period, "whatsapp").execute();
            }
            // The same cleanup for customer SMS periods.
            for (SmsSetting s : master.getSmsSettings().getCustomerSettings()) {
                if (!s.is_send_sms_by_android)
                    new Delete().from(ReminderNotification.class).where("EventId = ? AND Period = ? AND Channel LIKE ?", event.id, s.period, "sms").execute();
            }
        }
        catch (SecurityException e) {
            // As in refreshReminders, only SecurityException is caught and recorded; after it, the
            // rows may be only partly updated.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
