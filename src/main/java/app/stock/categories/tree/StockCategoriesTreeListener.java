package app.stock.categories.tree;

import app.ui.widget.tree.TreeView;

import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

/**
 * Forwards tree events to StockCategoriesTreeActivity.handleNode with false for a selection and
 * true for a toggle. Items must be CategoryNode.
 */
public class StockCategoriesTreeListener implements TreeView.NodeListener
{
    public final StockCategoriesTreeActivity activity;

    public StockCategoriesTreeListener(StockCategoriesTreeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(final Object item)
    {
        StockCategoriesTreeActivity.handleNode(activity, (StockCategoriesTreeActivity.CategoryNode) item, false);
    }

    @Override
    public void onItemToggled(final Object item)
    {
        StockCategoriesTreeActivity.handleNode(activity, (StockCategoriesTreeActivity.CategoryNode) item, true);
    }
}
