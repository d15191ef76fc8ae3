/*
 * Seeds a pro master with two expenses this month and one last month, opens the outcome report and
 * switches it to month mode. It then waits until the pager page at position 500 has loaded exactly
 * two consumes, and reads that page. Finally it checks the total line of the period header and the
 * first legend row, which must be the category with the largest share.
 */
package ru.dalvetix.screens.reports;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.client.ui.OutcomeReportFragment;
import app.client.ui.ReportOutcomeFragment;
import app.util.AppUtils;
import ru.dalvetix.model.Master;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.ReportData;
import testing.Ui;

/** Job 78: the expenses report shows this month's expenses by category, largest share first. */
@RunWith(AppTestRunner.class)
public class OutcomeReportActivityTest {

    @Test
    public void monthPageShowsTotalAndShareOfEachCategory() {
        Master master = Accounts.master(true);
        // Pro status is set on the fake backend before the activity is built, so the report sees
        // it from setup onward.
        Backend.get().setPro(master.email, true);
        ReportData.expense(new Date(), 1000, ReportData.category("Food"));
        ReportData.expense(new Date(), 3000, ReportData.category("Rent"));
        // This expense is dated one month back. It must stay off this month's page, so the
        // expected total is 4000 rather than 4500 and the legend has two rows, not three.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        ReportData.expense(lastMonth.getTime(), 500, ReportData.category("Old"));

        OutcomeReportActivity activity = Robolectric.buildActivity(OutcomeReportActivity.class).setup().get();
        activity.findViewById(R.id.btn_segment_month).performClick();
        ReportOutcomeFragment pages = (ReportOutcomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The wait checks three things on page 500: the page exists, its consumes are loaded, and
        // there are exactly two of them, proving last month's expense was left out.
        Ui.idleUntil(() -> pages.pagerAdapter.pageFragments.get(500) != null && pages.pagerAdapter.pageFragments.get(500).get().consumes != null
                && pages.pagerAdapter.pageFragments.get(500).get().consumes.size() == 2);
        OutcomeReportFragment page = pages.pagerAdapter.pageFragments.get(500).get();
        // Expected total in the master's currency: 1000 + 3000 = 4000.
        String total = AppUtils.formatPrice(new BigDecimal(4000), master.currency);
        // The period view's text spans lines, and its second line holds the formatted total.
        assertEquals(total, page.periodView.getText().toString().split("\n")[1]);
        // The legend rows can fill in after the consumes arrive, so a second wait is needed before
        // reading child 0.
        Ui.idleUntil(() -> Ui.find(page.legendList, "Rent") != null);
        // Rent (3000) is expected at child 0 because it outweighs Food (1000).
        View rent = page.legendList.getChildAt(0);
        assertEquals("Rent", ((TextView) rent.findViewById(R.id.name)).getText().toString());
        // Rent's share is 3000 / 4000 = 0.75, shown as "75%".
        assertEquals("75%", ((TextView) rent.findViewById(R.id.percent)).getText().toString());
        assertEquals(2, page.legendList.getAdapter().getCount());
    }
}
