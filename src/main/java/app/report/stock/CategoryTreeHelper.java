/*
 * Supplies the matcher and node factory for the TreeNode.build call in CategoryListCallback;
 * createNode returns the StockCategoryNode type that CategoryListCallback casts the built root to.
 */
package app.report.stock;

import app.widget.tree.TreeNode;

import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class CategoryTreeHelper implements TreeNode.Matcher {

    public CategoryTreeHelper(CategoryListCallback owner) {
    }

    @Override
    public boolean matches(Object newObj, Object existingObj) {
        StockCategoriesTreeActivity.StockTreeItem newVal = (StockCategoriesTreeActivity.StockTreeItem) newObj;
        StockCategoriesTreeActivity.StockTreeItem existingVal = (StockCategoriesTreeActivity.StockTreeItem) existingObj;
        // True only for two distinct objects where the new one is a stock-level item (no category,
        // not createCategory) with the same stock id as the existing one. The existing item's
        // category is not checked, so a stock-5 item matches both node 5 and node 5/c1.
        return newVal != existingVal
                && newVal.stock != null
                && existingVal.stock != null
                && !newVal.createCategory
                && newVal.category == null
                && newVal.stock.id == existingVal.stock.id;
    }

    @Override
    public Object createNode() {
        return new StockCategoriesTreeActivity.StockCategoryNode();
    }
}
