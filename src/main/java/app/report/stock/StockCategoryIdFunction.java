package app.report.stock;

import ru.dalvetix.model.stock.StockCategory;

/**
 * Stateless mapper; the private constructor leaves INSTANCE as the only instance.
 */
public final class StockCategoryIdFunction implements m.i.n_2<StockCategory, Integer> {
    public static final StockCategoryIdFunction INSTANCE = new StockCategoryIdFunction();

    private StockCategoryIdFunction() {
    }

    @Override
    public final Integer call(StockCategory stockBrand) {
        return stockBrand.id;
    }
}
