/*
 * Seeds visits for Anna and Boris on 5, 10 and 20 March, with Anna alone in group VIP. It opens
 * the visitors report and sets a custom interval of 1 to 15 March through the interval picker. It
 * then ticks VIP in the group filter; both pickers' results are handed back to the report by hand.
 * The page at position 500 must then show one visitor and an amount of 2000.
 */
package ru.dalvetix.screens.reports.visitors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.reports.visitors.VisitorsReportFragment;
import app.util.AppUtils;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.ReportData;
import testing.Ui;
import testing.Visits;

/** Job 82: visitors of a custom interval (1–15 March), filtered to the clients of group VIP. */
@RunWith(AppTestRunner.class)
public class VisitorsReportActivityTest {

    /**
     * Returns noon on the given March day of the current year. Noon keeps the date clear of
     * midnight, so the day cannot shift at the edges of the interval.
     */
    private static Date march(int day) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), Calendar.MARCH, day, 12, 0, 0);
        return c.getTime();
    }

    @Test
    public void customIntervalFilteredToGroupVip() {
        Master master = Accounts.master(true);
        Backend.get().setPro(master.email, true);
        Service haircut = Visits.service("Haircut", 1, 2000);
        Contact anna = ReportData.client("Anna");
        Contact boris = ReportData.client("Boris");
        // VIP contains only Anna, so Boris's visit drops out once the filter is applied.
        ReportData.group("VIP", anna);
        // Anna on 5 March is inside 1–15 March; Anna on 20 March falls outside. That leaves one
        // VIP visit, priced 2000.
        ReportData.visit(anna, march(5), 10, 0, haircut);
        ReportData.visit(boris, march(10), 10, 0, Visits.service("Shave", 1, 500));
        ReportData.visit(anna, march(20), 10, 0, haircut);

        VisitorsReportActivity activity = Robolectric.buildActivity(VisitorsReportActivity.class).setup().get();
        activity.customButton.performClick();
        Intent intervalIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        IntervalSelectionActivity interval = Robolectric.buildActivity(IntervalSelectionActivity.class, intervalIntent).setup().get();
        Ui.pickDate(interval, R.id.start_time, AppUtils.toCalendar(march(1)));
        Ui.pickDate(interval, R.id.end_time, AppUtils.toCalendar(march(15)));
        shadowOf(interval).clickMenuItem(R.id.action_save);
        shadowOf(activity).receiveResult(intervalIntent, Activity.RESULT_OK, shadowOf(interval).getResultIntent());

        activity.filterView.performClick();
        Intent filterIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        GroupFilterActivity filter = Robolectric.buildActivity(GroupFilterActivity.class, filterIntent).setup().get();
        // The group list is expected to hold four items, with VIP at index 3.
        Ui.idleUntil(() -> filter.groupsList.getAdapter() != null && filter.groupsList.getAdapter().getItemCount() == 4);
        View vip = filter.groupsList.getChildAt(3);
        assertEquals("VIP", ((TextView) vip.findViewById(R.id.name)).getText().toString());
        // Ticking the checkbox only marks the group; the apply button then closes the filter with
        // its result.
        vip.findViewById(R.id.checkBox).performClick();
        filter.findViewById(R.id.filter_apply).performClick();
        shadowOf(activity).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        Ui.idleUntil(() -> activity.pagerAdapter.getFragment(500) != null && activity.pagerAdapter.getFragment(500).report != null);
        VisitorsReportFragment page = activity.pagerAdapter.getFragment(500);
        // One visitor: Anna, through her 5 March visit.
        assertEquals(activity.getString(R.string.report_visitors_visited, "1"), page.visitedText.getText().toString());
        // The amount is the price of that single Haircut visit, 2000.
        assertEquals(activity.getString(R.string.report_visitors_amount, AppUtils.formatPrice(new BigDecimal(2000), master.currency)),
                page.amountText.getText().toString());
    }
}
