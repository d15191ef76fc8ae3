/*
 * Fills the stock report store picker once the stock list arrives. It installs a fresh tree
 * adapter on the activity and flattens every stock and its categories into tree items. It then
 * builds a tree from them with StockTreeFilter and StockTreeHelper, restores the selection and the
 * expanded state from the activity's intent, and pushes the flattened nodes into the adapter. On
 * error it only hides the progress indicator.
 */
package app.report.stock;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.widget.tree.TreeNode;

import rx.Subscriber;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.screens.reports.stock.StockReportStoreActivity;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class StockCategoriesLoadSubscriber extends Subscriber<List<Stock>> {
    public final StockReportStoreActivity activity;

    public StockCategoriesLoadSubscriber(StockReportStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        AppUtils.hideProgress(false);
    }

    @Override
    public void onNext(List<Stock> stocks) {
        AppUtils.hideProgress(false);
        // The adapter has to exist before the tree is handed to it below.
        activity.adapter = activity.new StoreCategoryAdapter(activity.recyclerView, new StockCategoriesTreeListener(this));
                activity.recyclerView.setAdapter(activity.adapter);
        ArrayList<StockCategoriesTreeActivity.StockTreeItem> items = new ArrayList<>();
        // Each stock item is followed by one item per category of that stock; a stock with null
        // categories adds just itself.
        for (Stock stock : stocks) {
            items.add(new StockCategoriesTreeActivity.StockTreeItem(stock));
            if (stock.stock_item_categories != null) {
                for (StockCategory category : stock.stock_item_categories) {
                    items.add(new StockCategoriesTreeActivity.StockTreeItem(stock, category));
                }
            }
        }
        // StockTreeHelper attaches category items under the stock item with the same id.
        StockCategoriesTreeActivity.StockCategoryNode root = TreeNode.build(items, new StockTreeFilter(this), new StockTreeHelper(this));
        // Previously chosen stocks and categories come from intent extras and are collected into
        // the activity's selectedCategories.
        root.collectSelected(activity.getIntent().getParcelableArrayListExtra("StockReportStoreActivity.EXTRA_STOCK"), activity.getIntent().getParcelableArrayListExtra("StockReportStoreActivity.EXTRA_CATEGORY"), activity.selectedCategories);
        if (activity.getIntent().getBooleanExtra("StockReportStoreActivity.EXTRA_EXPANDED", false)) {
            root.expandAll();
        }
        // hand the new tree to the adapter and rebuild its node list
        StockReportStoreActivity.StoreCategoryAdapter adapter = activity.adapter;
        adapter.root = root;
        adapter.nodes.clear();
        // Nodes are rebuilt from scratch, so the list reflects the current expansion state.
        root.flatten(adapter.nodes);
        adapter.notifyDataSetChanged();
    }
}
