/*
 * Singleton selector that picks the general outcome movement from a stock item's movements. The
 * report page uses it to list items behind the outcome total.
 */
package app.report.stock;

import ru.dalvetix.model.stock.StocksReports;

import rx.functions.Func1;

public final class StockOutcomeFunction implements Func1<StocksReports.StockMovements, StocksReports.ReportMovement> {
    public static final StockOutcomeFunction INSTANCE = new StockOutcomeFunction();

    private StockOutcomeFunction() {
    }

    @Override
    public final StocksReports.ReportMovement call(StocksReports.StockMovements stockMovements) {
        return stockMovements.outcome;
    }
}
