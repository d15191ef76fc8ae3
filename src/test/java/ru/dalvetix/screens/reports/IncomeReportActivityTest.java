/*
 * Checks the income report's current-month count and total for a pro master with three visits to
 * one service created with 1500. The activity loads its figures asynchronously, so the test waits
 * until the count text is filled before comparing.
 */
package ru.dalvetix.screens.reports;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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

/** Job 77: the income report shows this month's total and visit count computed by the server. */
@RunWith(AppTestRunner.class)
public class IncomeReportActivityTest {

    @Test
    public void thisMonthShowsIncomeAndCountOfDoneVisits() {
        Master master = Accounts.master(true);
        Backend.get().setPro(master.email, true);
        Service haircut = Visits.service("Haircut", 1, 1500);
        Contact anna = ReportData.client("Anna");
        ReportData.visit(anna, new Date(), 9, 1200, haircut);
        ReportData.visit(anna, new Date(), 11, 0, haircut);
        ReportData.visit(anna, new Date(), 14, null, haircut);

        IncomeReportActivity activity = Robolectric.buildActivity(IncomeReportActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.count);
        // An empty count means the server's figures have not arrived yet.
        Ui.idleUntil(() -> count.getText().length() > 0);
        assertEquals("2", count.getText().toString());
        // The expected 2700 equals 1200 plus 1500, and the count of 2 matches the two visits given
        // a number, leaving out the one given null. The total is formatted with the master's
        // currency, as the screen does.
        assertEquals(AppUtils.formatPrice(new BigDecimal(2700), master.currency),
                ((TextView) activity.findViewById(R.id.income)).getText().toString());
    }
}
