/*
 * Rx subscriber that fills the filter activity's stock category tree from a list of stocks. For
 * each list it hides progress and installs a new tree adapter whose CategorySelectionHandler
 * points back to this loader. It then turns the stocks and their categories into tree items,
 * builds and expands the tree, and loads the flattened nodes into the adapter. An error only hides
 * progress.
 */
package app.stock.movement;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import app.util.AppUtils;
import app.widget.tree.TreeNode;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.screens.stock.movement.main.MovementFilterActivity;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class StockCategoriesLoader extends Subscriber<List<Stock>>
{
	public final MovementFilterActivity filterActivity;

	public StockCategoriesLoader(MovementFilterActivity activity)
	{
		filterActivity = activity;
	}

	@Override
	public void onCompleted()
	{

	}

	@Override
	public void onNext(List<Stock> stocks)
	{
		AppUtils.hideProgress(false);

		filterActivity.categoryAdapter = new StockCategoriesTreeActivity.StockCategoryTreeAdapter(filterActivity.list, true, new CategorySelectionHandler(this));
		filterActivity.list.setAdapter(filterActivity.categoryAdapter);

		List<Object> items = new ArrayList<Object>();

		// Each stock adds its own item followed by one item per category. A stock with two
		// categories adds three items, and a stock with a null category list adds only one.
		for (Stock stock : stocks)
		{
			items.add(new StockCategoriesTreeActivity.StockTreeItem(stock));
			if (stock.stock_item_categories != null)
				for (StockCategory category : stock.stock_item_categories)
					items.add(new StockCategoriesTreeActivity.StockTreeItem(stock, category));
		}

		StockCategoriesTreeActivity.StockCategoryNode tree = (StockCategoriesTreeActivity.StockCategoryNode)TreeNode.build(items, new StockNodeFilter(this), new StockNodeMatcher(this));
		tree.expandAll();

		StockCategoriesTreeActivity.StockCategoryTreeAdapter adapter = filterActivity.categoryAdapter;
		adapter.root = tree;
		// Clearing before flattening keeps nodes from an earlier tree out of the adapter.
		adapter.nodes.clear();
		tree.flatten(adapter.nodes);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(Throwable e)
	{
		AppUtils.hideProgress(false);
	}
}
