/*
 * Checks the year view of the income-by-service report for a pro master with two services and one
 * visit to each. The activity's pager keeps its page fragments in adapter.fragments. The test
 * waits until the page at key 500 exists and has loaded its amounts, then reads its legend list.
 */
package ru.dalvetix.screens.reports;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.client.ui.OutcomeByServiceFragment;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.ReportData;
import testing.Ui;
import testing.Visits;

/** Job 80: the year view of income by service puts the service that earned most first. */
@RunWith(AppTestRunner.class)
public class IncomeByServiceReportActivityTest {

    @Test
    public void yearViewShowsHaircutWithTheLargestShare() {
        Master master = Accounts.master(true);
        Backend.get().setPro(master.email, true);
        Service haircut = Visits.service("Haircut", 1, 3000);
        Service manicure = Visits.service("Manicure", 1, 1000);
        Contact anna = ReportData.client("Anna");
        ReportData.visit(anna, new Date(), 9, 0, haircut);
        ReportData.visit(anna, new Date(), 11, 0, manicure);

        IncomeByServiceReportActivity activity = Robolectric.buildActivity(IncomeByServiceReportActivity.class).setup().get();
        activity.findViewById(R.id.btn_segment_year).performClick();
        Ui.idleUntil(() -> activity.adapter.fragments.get(500) != null && activity.adapter.fragments.get(500).get().amounts != null);
        OutcomeByServiceFragment page = activity.adapter.fragments.get(500).get();
        // Two amounts are expected, one for each service that was visited.
        assertEquals(2, page.amounts.size());
        ListView legend = page.getView().findViewById(R.id.legend_list);
        View first = legend.getAdapter().getView(0, null, legend);
        assertEquals("Haircut", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // With the two services created with 3000 and 1000, Haircut's share is 3000 / 4000 = 75%,
        // so it leads the legend.
        assertEquals("75%", ((TextView) first.findViewById(R.id.percent)).getText().toString());
    }
}
