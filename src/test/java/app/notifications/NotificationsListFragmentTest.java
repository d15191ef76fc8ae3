/*
 * Robolectric tests open the notifications page of the main screen and tap the first notification
 * in the list. Both tests create a booking and open the page through `Screens.page`, then wait
 * until the tab's child container holds a list fragment with an adapter. The first test checks
 * that a tapped booking opens the visit and marks the notification read. The second test rewrites
 * the notification in memory into a link and checks the web view URL it produces.
 */
package app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.leeloostore.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.callbacks.RequestManager;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Notification;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.screens.WebViewActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;
import testing.Visits;

/** Job 63: the notifications list shows a new booking; tapping it opens the visit and marks it read. */
@RunWith(AppTestRunner.class)
public class NotificationsListFragmentTest {

    @Test
    public void tappingNewBookingOpensVisit() {
        Master master = Accounts.master(true);
        // A new booking creates an `event_created` notification, which is expected at the top of
        // the list.
        int visit = Visits.booking(master, Visits.service("Haircut", 1, 50), Visits.day(1), 14f);
        Context context = RuntimeEnvironment.getApplication();
        // Puts a "pending" value in the GCM preferences; opening the notifications page must leave
        // that store empty.
        context.getSharedPreferences("GCM", 0).edit().putString("pending", "1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.page(main, MainActivity.FragmentType.FRAGMENT_NOTIFICATIONS, NotificationsTabFragment.class);
        assertTrue(context.getSharedPreferences("GCM", 0).getAll().isEmpty());
        NotificationsTabFragment tabs = (NotificationsTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The list fragment and its adapter appear asynchronously, so both are polled for before
        // use.
        Ui.idleUntil(() -> tabs.getChildFragmentManager().findFragmentById(R.id.container) instanceof NotificationsListFragment
                && ((NotificationsListFragment) tabs.getChildFragmentManager().findFragmentById(R.id.container)).adapter != null);
        NotificationsListFragment list = (NotificationsListFragment) tabs.getChildFragmentManager().findFragmentById(R.id.container);
        Notification booking = list.adapter.getItem(0);
        assertEquals(Notification.NotificationKind.event_created, booking.kind);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        shadowOf(list.listView).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), opened.getComponent().getClassName());
        // The visit id arrives as the "event_id" extra; 0 is the default if the extra is absent.
        assertEquals(visit, opened.getIntExtra("event_id", 0));
        // The test polls the same notification object the adapter returned, so marking it read
        // must update that instance.
        Ui.idleUntil(() -> booking.is_read);
    }

    @Test
    public void tappingAppLinkWithoutQueryOpensItWithTheSessionKey() {
        Master master = Accounts.master(true);
        Visits.booking(master, Visits.service("Haircut", 1, 50), Visits.day(1), 14f);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.page(main, MainActivity.FragmentType.FRAGMENT_NOTIFICATIONS, NotificationsTabFragment.class);
        NotificationsTabFragment tabs = (NotificationsTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        Ui.idleUntil(() -> tabs.getChildFragmentManager().findFragmentById(R.id.container) instanceof NotificationsListFragment
                && ((NotificationsListFragment) tabs.getChildFragmentManager().findFragmentById(R.id.container)).adapter != null);
        NotificationsListFragment list = (NotificationsListFragment) tabs.getChildFragmentManager().findFragmentById(R.id.container);
        Notification link = list.adapter.getItem(0);
        // Turns the first notification into a URL action in memory, which tests link routing
        // without a server-made link.
        link.data.action = Notification.Action.url;
        link.data.url = "https://salon-app.example/news";
        while (shadowOf(main).getNextStartedActivity() != null) ;
        shadowOf(list.listView).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The URL has no query, so the session key is appended after "?session_key=".
        assertEquals("https://salon-app.example/news?session_key=" + RequestManager.getInstance().getSessionKey(), opened.getStringExtra("url_extra"));
    }
}
