/*
 * Receives click and long-click events from the stock category tree. Each event object is cast to
 * a tree item, and any other object type throws ClassCastException.
 */
package app.report.stock;

import app.widget.tree.TreeView;

import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class StockCategoriesTreeListener implements TreeView.Listener {

    public StockCategoriesTreeListener(StockCategoriesLoadSubscriber subscriber) {

    }

    @Override
    public void onNodeClick(Object o) {
        StockCategoriesTreeActivity.StockTreeItem node = (StockCategoriesTreeActivity.StockTreeItem)o;
    }

    @Override
    public void onNodeLongClick(Object o) {
        StockCategoriesTreeActivity.StockTreeItem node = (StockCategoriesTreeActivity.StockTreeItem)o;

    }
}
