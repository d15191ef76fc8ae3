package app.stock.categories.tree;

import app.widget.tree.TreeView;

import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

/**
 * Forwards tree events to StockCategoriesTreeActivity.selectItem with false for a tap and true for
 * a long press. Items must be StockTreeItem.
 */
public class StockCategoriesTreeListener implements TreeView.Listener
{
    public final StockCategoriesTreeActivity activity;

    public StockCategoriesTreeListener(StockCategoriesTreeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onNodeClick(final Object item)
    {
        StockCategoriesTreeActivity.selectItem(activity, (StockCategoriesTreeActivity.StockTreeItem) item, false);
    }

    @Override
    public void onNodeLongClick(final Object item)
    {
        StockCategoriesTreeActivity.selectItem(activity, (StockCategoriesTreeActivity.StockTreeItem) item, true);
    }
}
