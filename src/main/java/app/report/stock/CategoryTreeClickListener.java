package app.report.stock;

import app.widget.tree.TreeView;

import ru.dalvetix.screens.reports.stock.StockReportCategoryActivity;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class CategoryTreeClickListener implements TreeView.ItemListener {

    public final CategoryListCallback owner;

    public CategoryTreeClickListener(CategoryListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(Object item) {
        // A category item returns its category. Any other item returns its stock.
        StockCategoriesTreeActivity.TreeItem val = (StockCategoriesTreeActivity.TreeItem) item;
        if (val.category != null) {
            StockReportCategoryActivity.returnResult(owner.activity, val.category, null);
        } else {
            StockReportCategoryActivity.returnResult(owner.activity, null, val.stock);
        }
    }

    @Override
    public void onItemSelected(Object item) {
        StockCategoriesTreeActivity.TreeItem val = (StockCategoriesTreeActivity.TreeItem) item;
        // Selection returns only category items. Stock items are ignored here.
        if (val.category != null) {
            StockReportCategoryActivity.returnResult(owner.activity, val.category, null);
        }
    }

}
