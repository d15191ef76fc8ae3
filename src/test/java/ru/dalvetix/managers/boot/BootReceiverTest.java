package ru.dalvetix.managers.boot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.api.callbacks.RequestManager;
import app.master.sms.MasterReminderScheduler;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.screens.master_sms.ReminderSendAlarmReceiver;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 104: after a reboot the reminder of tomorrow's visit is set again. */
@RunWith(AppTestRunner.class)
public class BootReceiverTest {

    public static Event visit(int days, float startSlot) {
        AtomicReference<Object> saved = new AtomicReference<>();
        RequestManager.getInstance().postContactWithPhoto(new Contact(0, "Maria Silva", "+55 11 90000-0001", "", null),
                Accounts.callback(saved), true, false);
        Ui.idleUntil(() -> saved.get() != null);
        Event event = new Event();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        event.date = day.getTime();
        event.start_slot = startSlot;
        event.duration = 1;
        event.contact = (Contact) saved.get();
        EventService service = new EventService();
        service.name = "Haircut";
        service.price = new BigDecimal(50);
        service.duration = 60;
        event.event_services.add(service);
        AtomicReference<Object> created = new AtomicReference<>();
        RequestManager.getInstance().postEventToMaster(0, event, null, null, true, Accounts.callback(created));
        Ui.idleUntil(() -> created.get() != null);
        return (Event) created.get();
    }

    @Test
    public void rebootRearmsTheOneHourReminderOfTomorrowsVisit() {
        Context context = RuntimeEnvironment.getApplication();
        MasterReminderScheduler.instance = null;
        MasterReminderScheduler.initialize(context);
        Accounts.master(true);
        Event visit = visit(1, 10);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        Ui.idleUntil(() -> reminder(alarms) != null);
        Calendar nine = Calendar.getInstance();
        nine.setTime(visit.date);
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        assertEquals(nine.getTimeInMillis() / 60000, reminder(alarms).triggerAtTime / 60000);
    }

    private static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (ReminderSendAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
