/*
 * Checks that the yearly report fills the current month's row from seeded data: one haircut visit
 * paid 3000, one visit with no amount, and a 500 rent expense. The expected figures are compared
 * as text formatted in the master's currency through the app's own price formatter, so the test
 * does not depend on the locale's number format.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;

import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Calendar;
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

/** Job 83: the yearly report has a row per month with plan, fact, expenses and profit. */
@RunWith(AppTestRunner.class)
public class GeneralReportActivityTest {

    /**
     * Reads the text of one cell of a report row; every child of the row is assumed to be a
     * TextView, otherwise the cast throws.
     */
    private static String cell(TableRow row, int column) {
        return ((TextView) row.getChildAt(column)).getText().toString();
    }

    @Test
    public void thisMonthRowHasPlanFactExpensesAndProfit() {
        Master master = Accounts.master(true);
        Backend.get().setPro(master.email, true);
        Service haircut = Visits.service("Haircut", 1, 1000);
        Contact anna = ReportData.client("Anna");
        ReportData.visit(anna, new Date(), 9, 3000, haircut);
        ReportData.visit(anna, new Date(), 15, null, haircut);
        ReportData.expense(new Date(), 500, ReportData.category("Rent"));

        GeneralReportActivity activity = Robolectric.buildActivity(GeneralReportActivity.class).setup().get();
        // The table is built asynchronously and is complete at 13 children: one leading row plus
        // twelve month rows. That leading row is why the month index below is offset by one.
        Ui.idleUntil(() -> activity.reportTable.getChildCount() == 13);
        // Calendar.MONTH is zero-based, so in March (2) the row read is child 3.
        TableRow row = (TableRow) activity.reportTable.getChildAt(1 + Calendar.getInstance().get(Calendar.MONTH));
        // Columns 1 to 4 hold plan, fact, expenses and profit, in that order.
        assertEquals(AppUtils.formatPrice(new BigDecimal(4000), master.currency), cell(row, 1));
        assertEquals(AppUtils.formatPrice(new BigDecimal(3000), master.currency), cell(row, 2));
        assertEquals(AppUtils.formatPrice(new BigDecimal(500), master.currency), cell(row, 3));
        // Profit 2500 is fact 3000 minus the 500 expense. The plan of 4000 is 1000 above the fact,
        // which counts the second visit, created with no amount, while fact counts only the paid
        // 3000.
        assertEquals(AppUtils.formatPrice(new BigDecimal(2500), master.currency), cell(row, 4));
    }
}
