/*
 * Tests the expenses section reached from the drawer. The first test passes the gate in order:
 * without PRO the container holds no expenses fragment, with PRO the add action opens the
 * subscription dialog, and after subscribing it opens the add-expense screen. The other two tests
 * set PRO first. They check that an expense saved on the first of this month appears on this
 * month's page, and that picking day 1 of this month puts the pager on item 500.
 */
package app.consumption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;

import app.api.callbacks.RequestManager;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.consumption.Consume;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.consumption.AddConsumptionActivity;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.Screens;
import testing.Ui;

/** Job 85: Drawer → Expenses is PRO-only, and adding an expense needs a subscription. */
@RunWith(AppTestRunner.class)
public class ConsumptionFragmentTest {

    @Test
    public void expensesOpenOnlyForProAndAddNeedsSubscription() {
        Master master = Accounts.master(true);
        MainActivity main = Screens.drawerRow(R.string.title_consumption);
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConsumptionFragment);

        Backend.get().setPro(master.email, true);
        // The account is read again after the backend change, so the reopened drawer row sees the
        // PRO flag.
        Accounts.me();
        main = Screens.drawerRow(R.string.title_consumption);
        ConsumptionFragment fragment = (ConsumptionFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // onOptionsItemSelected is called directly with a fake menu item, so no menu has to be
        // inflated.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_consumption));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionDialogActivity.class.getName(), next.getComponent().getClassName());

        // The same fragment instance is kept, so the add action has to see the new subscription
        // without the screen being reopened.
        Accounts.subscribe();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_consumption));
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddConsumptionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void monthPageListsExpenseOfTheFirst() {
        Master master = Accounts.master(true);
        Backend.get().setPro(master.email, true);
        Accounts.me();
        Consume rent = new Consume();
        rent.amount = new BigDecimal("800");
        rent.description = "Rent";
        Calendar first = Calendar.getInstance();
        // Day 1 of the current month keeps the expense in this month on whatever day the test
        // runs.
        first.set(Calendar.DAY_OF_MONTH, 1);
        rent.date = first.getTime();
        // No callback is passed; the test instead waits for the row to appear on the page.
        RequestManager.getInstance().saveConsume(rent, null);

        MainActivity main = Screens.drawerRow(R.string.title_consumption);
        ConsumptionFragment fragment = (ConsumptionFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ConsumptionPageFragment page = null;
        // The child manager holds several month pages. The loop keeps the last one whose ARG_DATE
        // is in the same calendar month as the expense.
        for (androidx.fragment.app.Fragment f : fragment.getChildFragmentManager().getFragments()) {
            Calendar pageDate = Calendar.getInstance();
            pageDate.setTimeInMillis(f.getArguments().getLong(ConsumptionPageFragment.ARG_DATE));
            if (pageDate.get(Calendar.MONTH) == first.get(Calendar.MONTH)) page = (ConsumptionPageFragment) f;
        }
        // Copied into an effectively final local so the lambda below can use it.
        ConsumptionPageFragment current = page;
        // The wait needs exactly one row in the adapter, and that row must have a positive id.
        Ui.idleUntil(() -> current.adapter.getCount() == 1 && current.adapter.items.get(0).id > 0);
        // getView with a null convertView builds a fresh row, so its description text can be read
        // without laying out the list.
        View row = current.adapter.getView(0, null, current.listView);
        assertTrue(((TextView) row.findViewById(R.id.description)).getText().toString().contains("Rent"));
    }

    @Test
    public void pickedDayOfThisMonthShowsThisMonthsPage() {
        Master master = Accounts.master(true);
        Backend.get().setPro(master.email, true);
        Accounts.me();
        MainActivity main = Screens.drawerRow(R.string.title_consumption);
        ConsumptionFragment fragment = (ConsumptionFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        Calendar today = Calendar.getInstance();
        // The calendar view is passed as null. Year and month come from today and the day is 1, so
        // the pick falls in the current month.
        fragment.onSelectedDayChange(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        assertEquals(500, ((ConsumptionFragment.ConsumptionViewHolder) fragment.holder).pager.getCurrentItem());
    }
}
