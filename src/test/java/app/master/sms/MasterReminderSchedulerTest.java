/*
 * A Robolectric test follows the visit-reminder alarm from the moment it is scheduled to the SMS
 * it opens. It creates two visits for the same client at the same slot on two days in a row, then
 * reads the next alarm that the shadow alarm manager holds. It waits in real time until the
 * alarm's trigger time, calls the receiver itself with the saved intent, and then checks the two
 * notifications that result. Tapping the "Send" notification must start an SMS composer and mark
 * the stored SMS reminder row as both sent and used.
 */
package app.master.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.activeandroid.query.Select;
import com.leeloostore.R;

import testing.FakeSmsModule;
import app.util.AppUtils;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.ReminderNotification;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.master_sms.ReminderSendAlarmReceiver;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 66: an hour before the nearer of two visits the alarm shows the master's reminder and a one-tap "Send" SMS reminder for the client. */
@RunWith(AppTestRunner.class)
public class MasterReminderSchedulerTest {

    @Test
    public void visitInAnHourGetsRemindersWhenTheAlarmFires() throws Exception {
        Accounts.master(true);
        FakeSmsModule.install();
        Visits.clientReminder("Hi %{client_name}, see you at %{start_time}", false);
        Calendar start = Calendar.getInstance();
        // Moving 5 seconds ahead, then 61 minutes, then cutting off seconds puts the start between
        // about 60 min 5 s and 61 min 5 s from now; for example, 10:20:54.999 becomes 11:21:00,
        // about 60 min 5 s ahead. The alarm one hour earlier is therefore 5 to 65 seconds away.
        start.add(Calendar.SECOND, 5);
        start.add(Calendar.MINUTE, 61);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The slot is a fractional hour: a start of 11:22 gives 11 + 22.5/60 = 11.375.
        float slot = start.get(Calendar.HOUR_OF_DAY) + (start.get(Calendar.MINUTE) + 0.5f) / 60f;
        // A visit must end by midnight (the backend refuses a later end), so late in the evening the haircut is shorter.
        Service haircut = Visits.service("Haircut", Math.min(1f, 23.999f - slot), 50);
        Contact maria = Visits.contact("Maria Silva", "+5511900000001");
        Visits.visit(maria, haircut, AppUtils.startOfDay(start.getTime()), slot);
        // The second visit uses the same slot one day later, so the alarm has to be set for the
        // nearer visit.
        Calendar later = (Calendar) start.clone();
        later.add(Calendar.DAY_OF_YEAR, 1);
        Visits.visit(maria, haircut, AppUtils.startOfDay(later.getTime()), slot);
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm must fire exactly 3,600,000 ms, one hour, before the first visit starts.
        assertEquals(start.getTimeInMillis() - 3600000L, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("ru.dalvetix.sms.SMS_TIME_ALARM", fired.getAction());
        // The sleep runs until 200 ms past the trigger time, and the receiver is then called
        // directly with the saved intent.
        Thread.sleep(alarm.triggerAtTime - System.currentTimeMillis() + 200);
        new ReminderSendAlarmReceiver().onReceive(context, fired);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications are expected: the master's visit notice, and the send reminder, which
        // is told apart by its content starting with the send string.
        Ui.idleUntil(() -> shadowOf(manager).getAllNotifications().size() == 2);
        String at = AppUtils.formatTime(start.getTime());
        Notification send = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (shadowOf(n).getContentText().toString().startsWith(context.getString(R.string.notification_whatsapp_reminder_send))) {
                send = n;
            } else {
                assertEquals("Visit of Maria Silva at " + at + ".", shadowOf(n).getContentText().toString());
            }
        }
        assertEquals(context.getString(R.string.notification_whatsapp_reminder_send) + "Hi Maria Silva, see you at " + at,
                shadowOf(send).getContentText().toString());
        // Firing the send notification's content intent must start an `ACTION_SENDTO` SMS composer
        // that carries the filled template.
        send.contentIntent.send();
        Ui.idleUntil(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
        Intent composer = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        assertEquals("smsto:+5511900000001", composer.getDataString());
        assertEquals("Hi Maria Silva, see you at " + at, composer.getStringExtra("sms_body"));
        ReminderNotification row = new Select().from(ReminderNotification.class).where("Channel = ?", "sms").executeSingle();
        assertTrue(row.sent && row.used);
    }
}
