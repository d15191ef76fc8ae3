/*
 * Tree-building callbacks for the stock category tree. matches is true only when lhs is a
 * different item that is a plain stock-level item: it has a stock, no category, and is not a
 * create-category entry. Its stock id must also equal rhs's stock id. createNode supplies the node
 * instances.
 */
package app.stock.movement;

import app.widget.tree.TreeNode;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class StockNodeMatcher implements TreeNode.Matcher
{
	public StockNodeMatcher(StockCategoriesLoader parent)
	{
	}

	@Override
	public boolean matches(Object lhs, Object rhs)
	{
		StockCategoriesTreeActivity.StockTreeItem lhsItem = (StockCategoriesTreeActivity.StockTreeItem)lhs;
		StockCategoriesTreeActivity.StockTreeItem rhsItem = (StockCategoriesTreeActivity.StockTreeItem)rhs;

		if (lhsItem != rhsItem)
		{
			Stock lhsStock = lhsItem.stock;
			if (lhsStock != null)
			{
				Stock rhsStock = rhsItem.stock;
				// For example, stock item A as lhs matches category item (A, c) of the same stock
				// id. With (A, c) as lhs there is no match, because it has a category.
				if (rhsStock != null && !lhsItem.createCategory && lhsItem.category == null && lhsStock.id == rhsStock.id) return true;
			}
		}

		return false;
	}

	@Override
	public Object createNode()
	{
		// StockCategoriesLoader casts the built tree to StockCategoryNode, so this must keep returning that
		// type.
		return new StockCategoriesTreeActivity.StockCategoryNode();
	}
}
