/*
 * Singleton Rx function that maps a stock to its display name; the private constructor keeps
 * INSTANCE as the only instance.
 */
package app.report.stock;

import ru.dalvetix.model.stock.Stock;

import rx.functions.Func1;

public final class StockNameFunction implements Func1<Stock, String> {
    public static final StockNameFunction INSTANCE = new StockNameFunction();

    private StockNameFunction() {
    }

    @Override
    public final String call(Stock stock) {
        return stock.name;
    }
}
