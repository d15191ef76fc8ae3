/*
 * Handles taps on the stock category tree in the movement filter screen. A tap on a category item
 * closes the filter activity with that category as the result. A tap on a stock-level item closes
 * it with the item's stock. A long tap closes it only for category items. Results go through
 * MovementFilterActivity.finishWithResult on the loader's filterActivity.
 */
package app.stock.movement;

import app.widget.tree.TreeView;

import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.screens.stock.movement.main.MovementFilterActivity;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class CategorySelectionHandler implements TreeView.Listener
{
	public final StockCategoriesLoader parent;

	public CategorySelectionHandler(StockCategoriesLoader parent)
	{
		this.parent = parent;
	}

	@Override
	public void onNodeClick(Object node)
	{
		// The cast throws ClassCastException for any node that is not a
		// StockCategoriesTreeActivity.StockTreeItem.
		StockCategoriesTreeActivity.StockTreeItem treeItem = (StockCategoriesTreeActivity.StockTreeItem)node;
		StockCategory category = treeItem.category;
		// A category wins over the stock. The stock is passed only when the item has no category.
		if (category != null)
			MovementFilterActivity.finishWithResult(parent.filterActivity, null, category, null);
		else MovementFilterActivity.finishWithResult(parent.filterActivity, null, null, treeItem.stock);
	}

	@Override
	public void onNodeLongClick(Object node)
	{
		StockCategory category = ((StockCategoriesTreeActivity.StockTreeItem)node).category;
		// A long tap on a stock-level item, whose category is null, does nothing.
		if (category != null)
			MovementFilterActivity.finishWithResult(parent.filterActivity, null, category, null);
	}
}
