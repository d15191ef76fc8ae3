/*
 * Predicate passed to TreeNode.build for the stock category tree. It accepts items without a
 * stock, and also plain stock items that have no category and are not create-stock or
 * create-category entries. Since && binds tighter than ||, any item with a null stock is accepted
 * whatever its flags.
 */
package app.report.stock;

import app.util.option.Predicate;

import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class StockTreeFilter implements Predicate {
    @Override
    public boolean apply(Object o) {
        StockCategoriesTreeActivity.StockTreeItem item = (StockCategoriesTreeActivity.StockTreeItem) o;
        return item.stock == null || item.category == null && !item.createCategory && !item.createStock;
    }

    public StockTreeFilter(StockCategoriesLoadSubscriber subscriber) {

    }

}
