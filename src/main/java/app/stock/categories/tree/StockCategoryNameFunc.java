/*
 * Singleton Rx mapping from a StockCategory to its name; any other argument fails with a
 * ClassCastException.
 */
package app.stock.categories.tree;

import rx.functions.Func1;

import ru.dalvetix.model.stock.StockCategory;

public final class StockCategoryNameFunc implements Func1
{
    public static final StockCategoryNameFunc INSTANCE = new StockCategoryNameFunc();

    private StockCategoryNameFunc()
    { }

    @Override
    public final Object call(Object arg)
    {
        return ((StockCategory) arg).name;
    }
}
