/*
 * A Robolectric test sets up the SMS module and a client reminder template, then books a haircut
 * two hours from now. It opens the SMS segment of the notifications page and taps the only
 * reminder in it. The tap must start an SMS composer with the filled text and mark the stored SMS
 * row as sent and used.
 */
package app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.activeandroid.query.Select;
import com.leeloostore.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.FakeSmsModule;
import app.util.AppUtils;
import ru.dalvetix.model.ReminderNotification;
import ru.dalvetix.screens.MainActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;
import testing.Visits;

/** Job 67: the SMS segment (with the SMS module) lists today's reminders; tapping one opens the SMS composer with the text. */
@RunWith(AppTestRunner.class)
public class SmsReminderListFragmentTest {

    @Test
    public void tappingTodaysReminderOpensSmsComposer() {
        Accounts.master(true);
        FakeSmsModule.install();
        Visits.clientReminder("Hi %{client_name}, see you on %{date}", false);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, 2);
        // The haircut takes its date and its hour from the time two hours ahead, and the minutes
        // are dropped.
        Visits.haircut(AppUtils.startOfDay(start.getTime()), start.get(Calendar.HOUR_OF_DAY));
        NotificationsTabFragment tabs = Screens.page(Robolectric.buildActivity(MainActivity.class).setup().get(),
                MainActivity.FragmentType.FRAGMENT_NOTIFICATIONS, NotificationsTabFragment.class);
        // The SMS segment button is checked to be visible once the fake SMS module is installed.
        assertEquals(View.VISIBLE, tabs.smsButton.getVisibility());
        tabs.smsButton.performClick();
        Ui.idleUntil(() -> tabs.getChildFragmentManager().findFragmentById(R.id.container) instanceof SmsReminderListFragment);
        SmsReminderListFragment list = (SmsReminderListFragment) tabs.getChildFragmentManager().findFragmentById(R.id.container);
        // The one visit yields exactly one reminder row.
        assertEquals(1, list.customAdapter.getCount());
        shadowOf(list.listView).performItemClick(0);
        Intent composer = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:+5511900000001", composer.getDataString());
        // The %{date} placeholder is filled with the visit's formatted day.
        assertEquals("Hi Maria Silva, see you on " + AppUtils.formatDate(AppUtils.startOfDay(start.getTime())), composer.getStringExtra("sms_body"));
        ReminderNotification row = new Select().from(ReminderNotification.class).where("Channel = ?", "sms").executeSingle();
        // Tapping the row must store the SMS reminder as both sent and used.
        assertTrue(row.sent && row.used);
    }
}
