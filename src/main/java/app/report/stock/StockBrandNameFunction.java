/*
 * Singleton Rx function that maps a stock brand to its name; the private constructor keeps
 * INSTANCE as the only instance.
 */
package app.report.stock;

import ru.dalvetix.model.stock.StockBrand;

import rx.functions.Func1;

public final class StockBrandNameFunction implements Func1<StockBrand, String> {
    public static final StockBrandNameFunction INSTANCE = new StockBrandNameFunction();

    private StockBrandNameFunction() {
    }

    @Override
    public final String call(StockBrand stockBrand) {
        return stockBrand.name;
    }
}
