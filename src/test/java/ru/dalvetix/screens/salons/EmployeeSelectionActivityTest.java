/*
 * Signs in a master with an employee, Joana, and opens today's day view. The test picks Joana in
 * the employee picker, and the day view then shows two master columns, Joana second. A tap in her
 * column at 10:00 starts the subscription offer, whose extras name can_be_employer. The main
 * activity is paused and stopped while the picker is in front and resumed after the result, as a
 * real switch between screens would do.
 */
package ru.dalvetix.screens.salons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.client.ui.CalendarFragment;
import app.storage.SalonUtils;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import ru.dalvetix.view.DayCalendarView;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 21: a salon owner shows an employee's column in the day view; acting on it is gated by can_be_employer. */
@RunWith(AppTestRunner.class)
public class EmployeeSelectionActivityTest {

    @Test
    public void ownerSeesJoanasColumnAndATapInItWithoutSubscriptionOffersIt() {
        Accounts.master(true);
        Visits.employee("Joana");
        ActivityController<MainActivity> controller = Visits.openCalendar(CalendarFragment.CalendarMode.CALENDAR_DAY);
        MainActivity main = controller.get();
        // The wait covers both the day view and the host masters list; invalidateOptionsMenu then
        // rebuilds the menu after that data is in place.
        Ui.idleUntil(() -> Visits.dayView(main.getWindow().getDecorView(), Visits.day(0)) != null && !SalonUtils.getHostMasters().isEmpty());
        main.invalidateOptionsMenu();
        shadowOf(main).clickMenuItem(R.id.action_choose_employer);
        Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Main goes through pause and stop while the picker is built, and through restart and
        // resume after the result, to follow the lifecycle of a real switch between activities.
        controller.pause().stop();
        EmployeeSelectionActivity picker = Robolectric.buildActivity(EmployeeSelectionActivity.class, pickIntent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        Ui.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Joana is expected as the second of the two entries, so row 1 is clicked.
        list.getAdapter().getView(1, null, list).performClick();
        shadowOf(picker).clickMenuItem(R.id.action_save);
        // The picker's own result code and intent are passed back, so whatever the save produced
        // reaches main unchanged.
        shadowOf(main).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.restart().resume();
        Ui.idleUntil(() -> Visits.dayView(main.getWindow().getDecorView(), Visits.day(0)).masters.size() == 2);
        DayCalendarView day = Visits.dayView(Visits.layout(main), Visits.day(0));
        assertEquals("Joana", day.masters.get(1).getName());
        // With two columns, 75% of the width falls in the second one. Vertically, 10:00 is slot 10
        // / 0.25 = 40; the test subtracts startSlot and adds 0.5 to hit the slot's middle. For
        // example, with startSlot 32 the tap lands 8.5 slot heights down.
        Visits.tap(day, day.getWidth() * 0.75f, (10f / 0.25f - day.startSlot + 0.5f) * day.slotHeight);
        Ui.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionDialogActivity.class.getName(), offer.getComponent().getClassName());
        // The whole extras bundle is checked as text, so the key can sit anywhere in it.
        assertTrue(offer.getExtras().toString().contains("can_be_employer"));
    }
}
