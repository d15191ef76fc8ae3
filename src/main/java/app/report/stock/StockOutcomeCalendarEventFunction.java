/*
 * Singleton selector that picks the outcome movement tied to calendar events from a stock item's
 * movements. It is used when the session outcome total is tapped on the report page.
 */
package app.report.stock;

import ru.dalvetix.model.stock.StocksReports;

import rx.functions.Func1;

public final class StockOutcomeCalendarEventFunction implements Func1<StocksReports.StockMovements, StocksReports.ReportMovement> {
    public static final StockOutcomeCalendarEventFunction INSTANCE = new StockOutcomeCalendarEventFunction();

    private StockOutcomeCalendarEventFunction() {
    }

    @Override
    public final StocksReports.ReportMovement call(StocksReports.StockMovements stockMovements) {
        return stockMovements.outcomeCalendarEvent;
    }
}
