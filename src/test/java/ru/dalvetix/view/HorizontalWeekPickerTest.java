/*
 * Long-presses the third day of the calendar's week view and checks what opens. For the signed-in
 * master's own column it is a menu dialog titled with that day's date. With another master
 * selected as current employee it is the subscription dialog, with can_be_employer among its
 * extras.
 */
package ru.dalvetix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.Calendar;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.client.ui.CalendarFragment;
import app.util.AppUtils;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 21 (week view): a long press on a day opens it for the own column; another master's day needs can_be_employer. */
@RunWith(AppTestRunner.class)
public class HorizontalWeekPickerTest {

    private static MainActivity longPressThirdDay() {
        MainActivity main = Visits.openCalendar(CalendarFragment.CalendarMode.CALENDAR_WEEK).get();
        // Waits for the week picker view, then for either outcome of the long press: a started
        // activity or a shown alert.
        Ui.idleUntil(() -> main.findViewById(R.id.week_picker) != null);
        main.findViewById(R.id.week_picker).findViewById(R.id.day_3).performLongClick();
        Ui.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null || Ui.alert() != null);
        return main;
    }

    @Test
    public void longPressOpensOwnDayMenu() {
        Accounts.master(true);
        MainActivity main = longPressThirdDay();
        AlertDialog menu = Ui.alert();
        assertTrue(menu.isShowing());
        // day_3 is the third day of this week, which starts on the locale's first day of the week
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        // For example, with Monday as the first day this lands on Wednesday of the current week.
        day.add(Calendar.DAY_OF_YEAR, 2);
        assertEquals(AppUtils.formatTitle(day.getTime()), shadowOf(menu).getTitle().toString());
    }

    @Test
    public void longPressOnEmployeesDayWithoutSubscriptionOffersIt() {
        Accounts.master(true);
        GlobalData.getInstance().setCurrentEmployee(Visits.employee("Joana"));
        MainActivity main = longPressThirdDay();
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionDialogActivity.class.getName(), offer.getComponent().getClassName());
        // The extras are checked only through their text form, so any key or value containing
        // can_be_employer passes.
        assertTrue(offer.getExtras().toString().contains("can_be_employer"));
    }
}
