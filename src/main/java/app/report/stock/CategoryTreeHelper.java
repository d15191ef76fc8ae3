package app.report.stock;

import app.widget.tree.TreeNode;

import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class CategoryTreeHelper implements TreeNode.Helper {

    public CategoryTreeHelper(CategoryListCallback owner) {
    }

    @Override
    public boolean areItemsEqual(Object newObj, Object existingObj) {
        StockCategoriesTreeActivity.TreeItem newVal = (StockCategoriesTreeActivity.TreeItem) newObj;
        StockCategoriesTreeActivity.TreeItem existingVal = (StockCategoriesTreeActivity.TreeItem) existingObj;
        // An item never equals its own instance. Only non-header stock-level items match, by stock
        // id.
        return newVal != existingVal
                && newVal.stock != null
                && existingVal.stock != null
                && !newVal.isHeader
                && newVal.category == null
                && newVal.stock.id == existingVal.stock.id;
    }

    @Override
    public Object createNode() {
        return new StockCategoriesTreeActivity.ItemNode();
    }
}
