/*
 * Adapts one StockBalances response to the paginated loader's row type by flattening it. Each
 * balance becomes a header row followed by one row per movement it holds. The subscriber argument
 * is not kept.
 */
package stock.balance;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

import ru.dalvetix.api.results.GenericPaginationResult;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.StockBalance;
import ru.dalvetix.model.stock.StockBalances;

public class BalancesPageResult extends GenericPaginationResult<BalanceRow> {

	public final StockBalances balances;

	public BalancesPageResult(Subscriber subscriber, StockBalances stockBalances) {
		this.balances = stockBalances;
	}

	@Override
	public ArrayList<BalanceRow> getItems() {
		List<StockBalance> balances = this.balances.stock_balances;
		ArrayList<BalanceRow> result = new ArrayList<>();
		// Order follows the response: balances A with two movements and B with none give A, A+m1,
		// A+m2, B.
		for (StockBalance balance : balances) {
			result.add(new BalanceRow(balance));
			for (MovementItem movement : balance.stockMovements) {
				result.add(new BalanceRow(balance, movement));
			}
		}
		return result;
	}
}
