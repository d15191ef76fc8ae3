/*
 * Singleton Rx function that maps a stock category to its name; the private constructor keeps
 * INSTANCE as the only instance.
 */
package app.report.stock;

import ru.dalvetix.model.stock.StockCategory;

import rx.functions.Func1;

public final class StockCategoryNameFunction implements Func1<StockCategory, String> {
    public static final StockCategoryNameFunction INSTANCE = new StockCategoryNameFunction();

    private StockCategoryNameFunction() {
    }

    @Override
    public final String call(StockCategory stockCategory) {
        return stockCategory.name;
    }
}
