/*
 * Seeds last month with a 5000 visit and a 1200 expense, and this month with a 700 expense. It
 * opens the profit report, steps back one period and waits for the page fragment in the report
 * container to show a figure. That figure must equal last month's income minus its expenses, 3800.
 * This month's expense plays no part in it.
 */
package ru.dalvetix.screens.reports;

import static org.junit.Assert.assertEquals;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.client.ui.ProfitReportPageFragment;
import app.util.AppUtils;
import ru.dalvetix.model.Master;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.ReportData;
import testing.Ui;
import testing.Visits;

/** Job 79: last month's profit is that month's income minus its expenses, as the server computed. */
@RunWith(AppTestRunner.class)
public class ProfitReportActivityTest {

    @Test
    public void lastMonthProfitIsIncomeMinusExpenses() {
        Master master = Accounts.master(true);
        Backend.get().setPro(master.email, true);
        Calendar lastMonth = Calendar.getInstance();
        // The day is set to 10 before stepping back a month. Day 10 exists in every month, so the
        // date never spills over (from 31 March it lands on 10 February).
        lastMonth.set(Calendar.DAY_OF_MONTH, 10);
        lastMonth.add(Calendar.MONTH, -1);
        // Last month's income: one visit for Anna worth 5000, with a single Haircut priced 5000.
        ReportData.visit(ReportData.client("Anna"), lastMonth.getTime(), 10, 5000, Visits.service("Haircut", 1, 5000));
        ReportData.expense(lastMonth.getTime(), 1200, ReportData.category("Rent"));
        // A current-month expense; had it leaked into last month, the figure would be 3100 instead
        // of 3800.
        ReportData.expense(new Date(), 700, ReportData.category("Food"));

        ProfitReportActivity activity = Robolectric.buildActivity(ProfitReportActivity.class).setup().get();
        // The test expects one step back from the opening period to show last month.
        activity.findViewById(R.id.btn_prev_day).performClick();
        // The wait looks the fragment up again on each poll, since the container may hold no page
        // or an unfilled one until the data arrives.
        Ui.idleUntil(() -> {
            ProfitReportPageFragment page = (ProfitReportPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragments_container_report);
            return page != null && page.incomeView != null && page.incomeView.getText().length() > 0;
        });
        ProfitReportPageFragment page = (ProfitReportPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragments_container_report);
        // 5000 income − 1200 expense = 3800, and incomeView is where the page puts that figure.
        assertEquals(AppUtils.formatPrice(new BigDecimal(3800), master.currency), page.incomeView.getText().toString());
    }
}
