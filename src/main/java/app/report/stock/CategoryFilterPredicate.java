/*
 * Decides which StockTreeItem nodes pass for the TreeNode.build call in CategoryListCallback;
 * category nodes and items flagged createCategory or createStock fail unless their stock is null.
 */
package app.report.stock;

import app.util.option.Predicate;

import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class CategoryFilterPredicate implements Predicate {

    public CategoryFilterPredicate(CategoryListCallback owner) {

    }

    @Override
    public boolean apply(Object item) {

        StockCategoriesTreeActivity.StockTreeItem val = (StockCategoriesTreeActivity.StockTreeItem) item;

        // items without a stock and plain stock items are accepted
        return val.stock == null || val.category == null && !val.createCategory && !val.createStock;
    }

}
