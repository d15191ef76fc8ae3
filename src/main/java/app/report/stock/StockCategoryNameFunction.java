package app.report.stock;

import ru.dalvetix.model.stock.StockCategory;

/**
 * Stateless mapper; the private constructor leaves INSTANCE as the only instance.
 */
public final class StockCategoryNameFunction implements m.i.n_2<StockCategory, String> {
    public static final StockCategoryNameFunction INSTANCE = new StockCategoryNameFunction();

    private StockCategoryNameFunction() {
    }

    @Override
    public final String call(StockCategory stockBrand) {
        return stockBrand.name;
    }
}
