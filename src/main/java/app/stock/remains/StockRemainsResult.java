/*
 * Adapts a StockItemResult to the paginated result type, turning its stock_items into item rows
 * plus one header row per stock through StockRow.fromStockItems.
 */
package app.stock.remains;

import java.util.ArrayList;

import rx.Subscriber;

import ru.dalvetix.api.results.GenericPaginationResult;
import ru.dalvetix.model.stock.StockItemResult;

public class StockRemainsResult extends GenericPaginationResult<StockRow> {
    public StockRemainsResult(Subscriber observer, StockItemResult stockItemResult) {
        this.result = stockItemResult;
    }

    public final StockItemResult result;

    @Override
    public ArrayList<StockRow> getItems() {
        return StockRow.fromStockItems(this.result.stock_items);
    }
}
