/*
 * Seeds two warehouses, two brands and three stock incomes, then opens the stock report in month
 * mode. It applies a warehouse filter and then a brand filter, each through the filter dialog and
 * a picker activity whose result is handed back by hand. The test then waits for the cached page
 * 500 to be rebuilt with one brand id. Its income line must reflect only the rows that match both
 * filters.
 */
package ru.dalvetix.screens.reports.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.report.stock.StockReportPageFragment;
import app.util.AppUtils;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockBrand;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.ReportData;
import testing.Ui;

/** Job 84: this month's stock income, filtered to warehouse "Main" and brand X. */
@RunWith(AppTestRunner.class)
public class StockReportActivityTest {

    /**
     * Opens the filter menu, picks entry `which` in the latest AlertDialog and returns the intent
     * the report started for a result. The caller builds the picker from that intent and later
     * passes the same intent to receiveResult so the report can match the reply. This test uses
     * entry 0 for warehouses and entry 2 for brands.
     */
    private static Intent chooseFilter(StockReportActivity activity, int which) {
        activity.reportController.filterText.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(which);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void monthIncomeOfWarehouseMainAndBrandX() {
        Master master = Accounts.master(true);
        Backend.get().setPro(master.email, true);
        Stock main = ReportData.stock("Main");
        Stock second = ReportData.stock("Second");
        StockBrand x = ReportData.brand("X");
        StockBrand y = ReportData.brand("Y");
        // Only Shampoo lies in warehouse Main with brand X. Mask has brand Y and Gel sits in
        // Second, so the filtered income expected below is 300.
        ReportData.stockIncome("Shampoo", main, x, 2, 300);
        ReportData.stockIncome("Mask", main, y, 1, 500);
        ReportData.stockIncome("Gel", second, x, 3, 700);

        StockReportActivity activity = Robolectric.buildActivity(StockReportActivity.class).setup().get();
        activity.monthButton.performClick();

        Intent storeIntent = chooseFilter(activity, 0);
        StockReportStoreActivity store = Robolectric.buildActivity(StockReportStoreActivity.class, storeIntent).setup().get();
        // Both warehouses, Main and Second, are listed, and Main is first.
        Ui.idleUntil(() -> store.recyclerView.getChildCount() == 2);
        View mainRow = store.recyclerView.getChildAt(0);
        assertEquals("Main", ((TextView) mainRow.findViewById(R.id.text)).getText().toString());
        mainRow.performClick();
        shadowOf(store).clickMenuItem(R.id.action_stock_accept);
        // The picker's result has to be delivered by hand as RESULT_OK, because the two activities
        // are built separately and Robolectric does not route results between them.
        shadowOf(activity).receiveResult(storeIntent, Activity.RESULT_OK, shadowOf(store).getResultIntent());

        Intent brandIntent = chooseFilter(activity, 2);
        StockReportBrandListActivity brands = Robolectric.buildActivity(StockReportBrandListActivity.class, brandIntent).setup().get();
        // Both brands are listed, with X first, so item 0 is X.
        Ui.idleUntil(() -> brands.adapter.getCount() == 2);
        assertEquals("X", brands.adapter.brands.get(0).name);
        brands.listView.performItemClick(null, 0, 0);
        shadowOf(brands).clickMenuItem(R.id.action_stock_accept);
        shadowOf(activity).receiveResult(brandIntent, Activity.RESULT_OK, shadowOf(brands).getResultIntent());

        Ui.idleUntil(() -> {
            StockReportPageFragment page = activity.pagerAdapter.getCachedFragment(500);
            // Checking for one brand id in the page arguments makes sure the test reads the page
            // built after the brand filter, not an earlier one without it.
            return page != null && page.report != null && page.getArguments().getParcelableArrayList("ARG_FILTER_BRAND_ID").size() == 1;
        });
        StockReportPageFragment page = activity.pagerAdapter.getCachedFragment(500);
        // The expected line is the total-income string, with 300 formatted in the master's
        // currency.
        assertEquals(activity.getString(R.string.report_stock_total_income, AppUtils.formatPrice(300L, master.currency)),
                page.incomeView.getText().toString());
    }
}
