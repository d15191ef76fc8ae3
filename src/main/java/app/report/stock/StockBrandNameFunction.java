package app.report.stock;

import ru.dalvetix.model.stock.StockBrand;

/**
 * Stateless mapper; the private constructor leaves INSTANCE as the only instance.
 */
public final class StockBrandNameFunction implements m.i.n_2<StockBrand, String> {
    public static final StockBrandNameFunction INSTANCE = new StockBrandNameFunction();

    private StockBrandNameFunction() {
    }

    @Override
    public final String call(StockBrand stockBrand) {
        return stockBrand.name;
    }
}
