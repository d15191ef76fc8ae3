/*
 * Singleton Rx function that maps a stock brand to its id, used when building id filter lists.
 */
package app.report.stock;

import ru.dalvetix.model.stock.StockBrand;

import rx.functions.Func1;

public final class StockBrandIdFunction implements Func1<StockBrand, Integer> {
    public static final StockBrandIdFunction INSTANCE = new StockBrandIdFunction();

    private StockBrandIdFunction() {}

    @Override
    public final Integer call(StockBrand stockBrand) {
        return stockBrand.id;
    }
}
