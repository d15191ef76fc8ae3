/*
 * Turns taps in the category tree into a result for StockReportCategoryActivity. A tap on a
 * category node finishes with that category, and a tap on a stock-level node finishes with that
 * stock; the other argument is null in each case.
 */
package app.report.stock;

import app.widget.tree.TreeView;

import ru.dalvetix.screens.reports.stock.StockReportCategoryActivity;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class CategoryTreeClickListener implements TreeView.Listener {

    public final CategoryListCallback owner;

    public CategoryTreeClickListener(CategoryListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onNodeClick(Object item) {
        StockCategoriesTreeActivity.StockTreeItem val = (StockCategoriesTreeActivity.StockTreeItem) item;
        if (val.category != null) {
            StockReportCategoryActivity.finishWithSelection(owner.activity, val.category, null);
        } else {
            StockReportCategoryActivity.finishWithSelection(owner.activity, null, val.stock);
        }
    }

    /**
     * A long press acts only on category nodes; long-pressing a stock-level node does nothing.
     */
    @Override
    public void onNodeLongClick(Object item) {
        StockCategoriesTreeActivity.StockTreeItem val = (StockCategoriesTreeActivity.StockTreeItem) item;
        if (val.category != null) {
            StockReportCategoryActivity.finishWithSelection(owner.activity, val.category, null);
        }
    }

}
