/*
 * Turns a list of stocks with their categories into the category picker tree of
 * StockReportCategoryActivity. Each onNext gives the activity a new tree adapter wired to
 * CategoryTreeClickListener and flattens the stocks into StockTreeItem nodes. It then builds the
 * root with CategoryFilterPredicate and CategoryTreeHelper and hands that root to the adapter.
 * onError only hides the progress indicator, so any earlier tree stays in place.
 */
package app.report.stock;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.widget.tree.TreeNode;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.screens.reports.stock.StockReportCategoryActivity;
import ru.dalvetix.screens.reports.stock.StockReportStoreActivity;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

import rx.Subscriber;

public class CategoryListCallback extends Subscriber<List<Stock>> {

    public final StockReportCategoryActivity activity;

    public CategoryListCallback(StockReportCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable error) {
        AppUtils.hideProgress(false);
    }

    @Override
    public void onNext(List<Stock> stocks) {

        AppUtils.hideProgress(false);
        activity.adapter = new StockCategoriesTreeActivity.StockCategoryTreeAdapter(activity.recyclerView, true,
                new CategoryTreeClickListener(this));
        activity.recyclerView.setAdapter(activity.adapter);
        // Each stock is followed by its own categories, so stock A with categories c1 and c2 and
        // stock B with none give A, A/c1, A/c2, B.
        ArrayList<StockCategoriesTreeActivity.StockTreeItem> nodes = new ArrayList<>();
        for (Stock stock : stocks) {

            // create stock level node
            nodes.add(new StockCategoriesTreeActivity.StockTreeItem(stock));

            // A null category list yields only the stock-level node.
            if (stock.stock_item_categories != null) {

                // create category level nodes
                for (StockCategory category : stock.stock_item_categories) {
                    nodes.add(new StockCategoriesTreeActivity.StockTreeItem(stock, category));
                }

            }

        }

        // This cast holds because CategoryTreeHelper.createNode returns a StockCategoryNode.
        StockCategoriesTreeActivity.StockCategoryNode rootNode =
                (StockCategoriesTreeActivity.StockCategoryNode) TreeNode.build(nodes, new CategoryFilterPredicate(this),
                        new CategoryTreeHelper(this));

        // expand the whole tree when requested
        boolean isExpanded = activity.getIntent().getBooleanExtra(StockReportStoreActivity.EXTRA_EXPANDED, false);
        // A missing extra counts as false, which leaves the tree collapsed.
        if (isExpanded)
            rootNode.expandAll();

        activity.adapter.setRoot(rootNode);

    }
}
