/*
 * Singleton selector that picks the income movement from a stock item's movements.
 * StockReportPageFragment uses it to list incoming items when the income total is tapped.
 */
package app.report.stock;

import ru.dalvetix.model.stock.StocksReports;

import rx.functions.Func1;

public final class StockIncomeFunction implements Func1<StocksReports.StockMovements, StocksReports.ReportMovement> {
    public static final StockIncomeFunction INSTANCE = new StockIncomeFunction();

    private StockIncomeFunction() {
    }

    @Override
    public final StocksReports.ReportMovement call(StocksReports.StockMovements stockMovements) {
        return stockMovements.income;
    }
}
