/*
 * Singleton Rx function that maps a stock to its id, used to build the stock filter for the report
 * request.
 */
package app.report.stock;

import ru.dalvetix.model.stock.Stock;

import rx.functions.Func1;

public final class StockIdFunction implements Func1<Stock, Integer> {
    public static final StockIdFunction INSTANCE = new StockIdFunction();

    private StockIdFunction() {
    }

    @Override
    public final Integer call(Stock stock) {
        return stock.id;
    }
}
