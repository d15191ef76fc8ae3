/*
 * A Robolectric test checks the WhatsApp segment of the notifications page. With WhatsApp
 * registered as installed and a subscription, a tap on a visit reminder must open WhatsApp with
 * the filled text and mark the stored row as sent and used. A second test shows that without the
 * subscription the segment button is hidden, even though WhatsApp is installed.
 */
package app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.activeandroid.query.Select;
import com.leeloostore.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.util.AppUtils;
import ru.dalvetix.model.ReminderNotification;
import ru.dalvetix.screens.MainActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;
import testing.Visits;

/** Job 67: the WhatsApp segment (paid) lists the visit reminders; tapping Maria's row opens WhatsApp with the text. */
@RunWith(AppTestRunner.class)
public class WhatsAppListFragmentTest {

    /**
     * Registers a package named "com.whatsapp" with the shadow package manager, so the app finds
     * WhatsApp installed.
     */
    private static void installWhatsapp() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
    }

    /**
     * Builds a fresh main activity and switches it to the notifications page, returning the tab
     * fragment.
     */
    private static NotificationsTabFragment openNotifications() {
        return Screens.page(Robolectric.buildActivity(MainActivity.class).setup().get(),
                MainActivity.FragmentType.FRAGMENT_NOTIFICATIONS, NotificationsTabFragment.class);
    }

    @Test
    public void tappingReminderOpensWhatsappAndMarksItUsed() {
        Accounts.master(true);
        installWhatsapp();
        Accounts.subscribe();
        // This template is created with `true` as the second argument, where the SMS tests pass
        // `false`.
        Visits.clientReminder("Hi %{client_name}, see you at %{start_time}", true);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, 2);
        Visits.haircut(AppUtils.startOfDay(start.getTime()), start.get(Calendar.HOUR_OF_DAY));
        NotificationsTabFragment tabs = openNotifications();
        assertEquals(View.VISIBLE, tabs.whatsappButton.getVisibility());
        tabs.whatsappButton.performClick();
        Ui.idleUntil(() -> tabs.getChildFragmentManager().findFragmentById(R.id.container) instanceof WhatsAppListFragment);
        WhatsAppListFragment list = (WhatsAppListFragment) tabs.getChildFragmentManager().findFragmentById(R.id.container);
        assertEquals(1, list.adapter.getCount());
        shadowOf(list.reminderList).performItemClick(0);
        Intent opened = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent is aimed at the WhatsApp package, and the text is carried both as
        // `EXTRA_TEXT` and in the api.whatsapp.com URL.
        assertEquals("com.whatsapp", opened.getPackage());
        // The expected time is taken from the row's event calendar, because the haircut is booked
        // on the hour and `start` still holds its minutes.
        String at = AppUtils.formatTime(((ReminderNotification) list.adapter.getItem(0)).getEventCalendar().getTime());
        assertEquals("Hi Maria Silva, see you at " + at, opened.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(opened.getDataString().startsWith("https://api.whatsapp.com/send?phone=+5511900000001&text="));
        ReminderNotification row = new Select().from(ReminderNotification.class).where("Channel = ?", "whatsapp").executeSingle();
        assertTrue(row.sent && row.used);
    }

    @Test
    public void withoutSubscriptionWhatsappSegmentIsHidden() {
        Accounts.master(true);
        installWhatsapp();
        // No subscription is set up here, so the button must be `GONE` even with WhatsApp
        // installed.
        assertEquals(View.GONE, openNotifications().whatsappButton.getVisibility());
    }
}
