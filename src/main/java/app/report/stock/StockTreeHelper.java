package app.report.stock;

import app.widget.tree.TreeNode;

import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class StockTreeHelper implements TreeNode.Matcher {
    @Override
    public boolean matches(Object parentItem, Object childItem) {
        // x is the candidate parent and y the candidate child.
        StockCategoriesTreeActivity.StockTreeItem x = (StockCategoriesTreeActivity.StockTreeItem)parentItem;
        StockCategoriesTreeActivity.StockTreeItem y = (StockCategoriesTreeActivity.StockTreeItem)childItem;
        // Links a child to a plain stock row with the same stock id. A category row or a
        // create-category row never acts as a parent, and an item never parents itself.
        return (x != y) && (x.stock != null) && (y.stock != null) &&
                !x.createCategory && x.category == null &&
                x.stock.id == y.stock.id;
    }

    @Override
    public Object createNode() {
        return new StockCategoriesTreeActivity.StockCategoryNode();
    }


    public StockTreeHelper(StockCategoriesLoadSubscriber subscriber) {

    }
}
