/*
 * Drives the full-screen new-client alarm from a marketplace booking push. pushBooking creates a
 * booking, reads the newest master notification from the API for its id, and delivers a push
 * carrying that id and the visit id. The first test opens the alarm window to the whole day, then
 * checks three things: the alarm screen keeps the screen on and holds a wake lock, its button
 * opens MainActivity with the event id, and the lock is released once the screen is destroyed. The
 * second test picks a window that leaves out the current quarter hour and checks that no activity
 * is started.
 */
package ru.dalvetix.push.newclients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.WindowManager;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Notification;
import ru.dalvetix.push.SalonFirebaseMessagingService;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.NewClientsSettingsActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 68: a marketplace booking push rings the full-screen new-client alarm, only inside the set hours. */
@RunWith(AppTestRunner.class)
public class NewClientJobIntentServiceTest {

    /**
     * Returns the visit id so that callers can match it against the alarm's extras. The code takes
     * notifications.get(0) from page 1, so it relies on the new booking's notification being
     * listed first.
     */
    private static int pushBooking(Master master) {
        int visit = Visits.booking(master, Visits.service("Haircut", 1, 50), Visits.day(1), 14f);
        // The push must carry a real notification id from the server, so it is fetched here rather
        // than invented.
        Notification booking = ApiProvider.getApi().getNotificationsMaster(1, RequestManager.getInstance().getSessionKey()).notifications.get(0);
        Map<String, String> data = new HashMap<>();
        data.put("message", "New booking.");
        data.put("notification_id", String.valueOf(booking.id));
        data.put("data", "{\"id\":" + visit + "}");
        Robolectric.buildService(SalonFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data, null));
        return visit;
    }

    /**
     * Converts the current time into a quarter-hour slot, four slots per hour. For example, 14:37
     * gives 14*4 + 37/15 = 56 + 2 = 58. The tests pass slots in these units to
     * saveStartTime/saveEndTime, with 96 as the end of the day.
     */
    private static int nowSlot() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 4 + now.get(Calendar.MINUTE) / 15;
    }

    @Test
    public void bookingPushRingsAlarmThatOpensTheVisit() {
        Context context = RuntimeEnvironment.getApplication();
        Master master = Accounts.master(true);
        NewClientsSettingsActivity settings = Robolectric.buildActivity(NewClientsSettingsActivity.class).setup().get();
        // The test only checks that the alert switch is already on after setup; it never sets it.
        assertTrue(settings.alertSwitch.isChecked());
        // A window from slot 0 to slot 96 covers the whole day, so the alarm rings whenever the
        // test runs.
        NewClientsSettingsActivity.saveStartTime(context, 0);
        NewClientsSettingsActivity.saveEndTime(context, 96);
        int eventId = pushBooking(master);
        // The alarm activity is started through the application context, so the wait reads the
        // application's started-activity queue. peek leaves the intent in the queue for
        // getNextStartedActivity on the next line.
        Ui.idleUntil(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
        Intent opened = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(NewClientsAlarmActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<NewClientsAlarmActivity> screen = Robolectric.buildActivity(NewClientsAlarmActivity.class, opened).setup();
        NewClientsAlarmActivity alarm = screen.get();
        assertTrue((alarm.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // This is the newest wake lock created anywhere in the process. The assertion takes it to
        // be the alarm screen's lock.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        alarm.findViewById(R.id.to_session).performClick();
        Intent visit = shadowOf(alarm).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals(eventId, visit.getIntExtra("event_id", 0));
        assertTrue(alarm.isFinishing());
        // The lifecycle is driven all the way to destroy so that releasing the wake lock on
        // teardown can be observed.
        screen.pause().stop().destroy();
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void bookingOutsideAlarmHoursDoesNotRing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Master master = Accounts.master(true);
        int slot = nowSlot();
        // From slot 8 (02:00) onward, the window is 0 to slot-4 and ends an hour before now; for
        // example, slot 58 gives 0–54. Earlier in the night, the window starts an hour after now;
        // for example, slot 3 gives 7–96. In both cases the current slot lies outside the window.
        NewClientsSettingsActivity.saveStartTime(context, slot >= 8 ? 0 : slot + 4);
        NewClientsSettingsActivity.saveEndTime(context, slot >= 8 ? slot - 4 : 96);
        pushBooking(master);
        // Sleeping and then idling once with an always-true condition gives the push handling time
        // to start an activity. Without this pause, the null check could pass only because nothing
        // had run yet.
        Thread.sleep(1500);
        Ui.idleUntil(() -> true);
        assertNull(shadowOf((Application) context).getNextStartedActivity());
    }
}
