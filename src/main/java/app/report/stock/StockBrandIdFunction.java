package app.report.stock;

import ru.dalvetix.model.stock.StockBrand;

/**
 * Stateless; the private constructor leaves INSTANCE as the only instance.
 */
public final class StockBrandIdFunction implements m.i.n_2<StockBrand, Integer> {
    public static final StockBrandIdFunction INSTANCE = new StockBrandIdFunction();

    private StockBrandIdFunction() {}

    @Override
    public final Integer call(StockBrand stockBrand) {
        return stockBrand.id;
    }
}
