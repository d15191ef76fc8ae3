/*
 * Singleton selector that picks the outcome-by-sale movement from a stock item's movements. The
 * report page uses it to list items behind the sell total.
 */
package app.report.stock;

import ru.dalvetix.model.stock.StocksReports;

import rx.functions.Func1;

public final class StockOutcomeSellFunction implements Func1<StocksReports.StockMovements, StocksReports.ReportMovement> {
    public static final StockOutcomeSellFunction INSTANCE = new StockOutcomeSellFunction();

    private StockOutcomeSellFunction() {
    }

    @Override
    public final StocksReports.ReportMovement call(StocksReports.StockMovements stockMovements) {
        return stockMovements.outcomeSell;
    }
}
