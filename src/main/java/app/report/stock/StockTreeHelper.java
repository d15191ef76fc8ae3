/*
 * Tells TreeNode.build how to nest stock tree items and how to make node objects. An item counts
 * as the parent of another item when it is a plain stock entry (no category, not a create-category
 * entry) and both belong to the same stock id. An item is never its own parent.
 */
package app.report.stock;

import app.widget.tree.TreeNode;

import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class StockTreeHelper implements TreeNode.Matcher {
    @Override
    public boolean matches(Object parentItem, Object childItem) {
        // parent is the candidate parent and child the candidate child.
        StockCategoriesTreeActivity.StockTreeItem parent = (StockCategoriesTreeActivity.StockTreeItem)parentItem;
        StockCategoriesTreeActivity.StockTreeItem child = (StockCategoriesTreeActivity.StockTreeItem)childItem;
        return (parent != child) && (parent.stock != null) && (child.stock != null) &&
                !parent.createCategory && parent.category == null &&
                parent.stock.id == child.stock.id;
    }

    @Override
    public Object createNode() {
        // Every node the tree builder creates is a StockCategoryNode, which is the type
        // StockCategoriesLoadSubscriber expects as the root.
        return new StockCategoriesTreeActivity.StockCategoryNode();
    }


    public StockTreeHelper(StockCategoriesLoadSubscriber subscriber) {

    }
}
