/*
 * Singleton Rx function that maps a stock category to its id, used to build the category filter
 * for the stock report request.
 */
package app.report.stock;

import ru.dalvetix.model.stock.StockCategory;

import rx.functions.Func1;

public final class StockCategoryIdFunction implements Func1<StockCategory, Integer> {
    public static final StockCategoryIdFunction INSTANCE = new StockCategoryIdFunction();

    private StockCategoryIdFunction() {
    }

    @Override
    public final Integer call(StockCategory stockCategory) {
        return stockCategory.id;
    }
}
