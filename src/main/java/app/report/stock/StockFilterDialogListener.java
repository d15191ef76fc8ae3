/*
 * Handles the choice made in the filter type dialog built by StockReportFilter, where positions 0,
 * 1 and 2 follow the order of its filterTypes array: store, category, brand.
 */
package app.report.stock;

import android.content.DialogInterface;

import ru.dalvetix.screens.reports.stock.StockReportBrandListActivity;
import ru.dalvetix.screens.reports.stock.StockReportStoreActivity;

public class StockFilterDialogListener implements android.content.DialogInterface.OnClickListener {

    public final StockReportFilter filter;

    public StockFilterDialogListener(StockReportFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positions 0 and 1 both open the store screen with the current stock and category
        // selections, and differ only in the boolean flag and the last constant. Position 2 opens
        // the brand list with the current brands, and any other position does nothing.
        switch (which) {
            case 0: {
                StockReportStoreActivity.startStockReportStore(filter.activity, filter.stocks, filter.categories, false, 1674);
                break;
            }
            case 1: {
                StockReportStoreActivity.startStockReportStore(filter.activity, filter.stocks, filter.categories, true, 1675);
                break;
            }
            case 2: {
                StockReportBrandListActivity.startBrandList(filter.activity, filter.brands, 1676);
                break;
            }
        }
    }

}
