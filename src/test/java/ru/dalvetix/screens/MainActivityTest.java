/*
 * Covers the main screen's start-up and its navigation drawer. The start-up test seeds a visit and
 * wipes the local client table. It then expects the day calendar to show the visit's client again,
 * the local client list to hold that client, and a once-only key to be stored in the salon
 * preferences. The drawer test expects the drawer open at start with an opaque list background and
 * a PRO row first. For a master without a subscription, clicking that row must start the
 * subscription screen.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.widget.ListView;

import com.activeandroid.query.Delete;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.client.ui.CalendarFragment;
import app.storage.SalonUtils;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.subscription.SubscriptionActivity;
import ru.dalvetix.view.DayCalendarView;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Jobs 18–19: main screen start-up with its background refresh, and the drawer with its PRO and subscription rows. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    /**
     * Opens the main screen through the calendar in day mode; both tests start this way.
     */
    private static MainActivity start() {
        return Visits.openCalendar(CalendarFragment.CalendarMode.CALENDAR_DAY).get();
    }

    /** Client names of the visits the day view shows for a day. */
    private static List<String> namesOn(MainActivity activity, Date day) {
        // Gathers names from every master's blocks on the day view found for the date, skipping
        // blocks that are not client visits. When no day view for the date exists yet, the list
        // comes back empty, so idleUntil keeps polling.
        List<String> names = new ArrayList<>();
        DayCalendarView view = Visits.dayView(activity.getWindow().getDecorView(), day);
        if (view != null) {
            view.blocksByMaster.values().forEach(blocks -> blocks.forEach(block -> {
                if (block instanceof DayCalendarView.ContactEventBlock) {
                    names.add(((DayCalendarView.ContactEventBlock) block).contactName);
                }
            }));
        }
        return names;
    }

    @Test
    public void startUpReloadsClientsAndShowsTodaysVisit() {
        Accounts.master(true);
        Visits.haircut(Visits.day(0), 10f);
        // The local clients are deleted after the visit is seeded, so the client's name can only
        // appear again if start-up reloads clients.
        new Delete().from(Contact.class).execute();
        MainActivity activity = start();
        // Both conditions are polled together: the visit is on the day view, and the once-only key
        // named after the main screen is stored in the salon preferences.
        Ui.idleUntil(() -> namesOn(activity, Visits.day(0)).contains("Maria Silva")
                && activity.getSharedPreferences("salon_preferences", 0).contains("KEY_ONCE.MainActivity"));
        assertEquals("Maria Silva", SalonUtils.getContactList(GlobalData.getInstance().getMaster()).get(0).name);
        assertEquals(MainActivity.FragmentType.FRAGMENT_CALENDAR, activity.currentFragment);
    }

    @Test
    public void firstDrawerRowOpensSubscriptionWithoutOne() {
        Accounts.master(true);
        MainActivity activity = start();
        ListView list = activity.navigationDrawer.drawerListView;
        assertTrue(activity.navigationDrawer.isDrawerOpen());
        // The background must exist and report an opaque pixel format, so the content behind the
        // drawer cannot show through the list.
        assertTrue(list.getBackground() != null && list.getBackground().getOpacity() == PixelFormat.OPAQUE);
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.pro_title) != null);
        // Row 0 is clicked with a freshly made view from the adapter, at position and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // A condition that is true at once only lets pending main-thread work run before the
        // started activity is read.
        Ui.idleUntil(() -> true);
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
