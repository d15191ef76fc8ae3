package app.stock.movement;

import app.util.option.Predicate;

import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

/**
 * The parent argument is ignored.
 */
public class StockNodeFilter implements Predicate
{
	public StockNodeFilter(StockCategoriesLoader parent)
	{
	}

	@Override
	public boolean apply(Object candidate)
	{
		StockCategoriesTreeActivity.StockTreeItem item = (StockCategoriesTreeActivity.StockTreeItem)candidate;

		// True for items with no stock, and for stock-level items (no category) that are neither
		// create-category nor create-stock entries.
		return item.stock == null || item.category == null && !item.createCategory && !item.createStock;
	}
}
