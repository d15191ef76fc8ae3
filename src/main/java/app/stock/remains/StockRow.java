/*
 * A list row that is either a stock header, with only stock set, or an item row, with stockItem
 * set. compareTo orders rows by stock name and then item name, keeping each header next to its
 * items, and fromStockItems turns a page of items into item rows plus headers built from the
 * items' own stock ids and names.
 */
package app.stock.remains;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;

import rx.functions.Func1;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockItem;

public class StockRow implements Comparable<StockRow> {
    public Stock stock;
    public StockItem stockItem;

    /**
     * Expects each row to carry a stock or a stockItem with non-null names. The name comparison is
     * negated at the end, giving descending order; a header compared with an item of its own stock
     * returns 1 and the item returns -1. For example header "Main" against an item of stock
     * "Spare" compares "Main" with "Spare", which is negative, so 1 is returned.
     */
    @Override
    public int compareTo(StockRow other) {
        int result;
        String thisName;
        String otherName;
        StockItem thisItem = this.stockItem;
        if (thisItem == null) {
            StockItem otherItem = other.stockItem;
            if (otherItem == null) {
                thisName = this.stock.name;
                otherName = other.stock.name;
                result = thisName.compareTo(otherName);
            } else if (this.stock.id == otherItem.stock_id) {
                return 1;
            } else {
                thisName = this.stock.name;
                otherName = otherItem.stock_name;
                result = thisName.compareTo(otherName);
            }
        } else {
            Stock otherStock = other.stock;
            if (otherStock == null) {
                StockItem otherItem = other.stockItem;
                if (thisItem.stock_id != otherItem.stock_id) {
                    thisName = thisItem.stock_name;
                    otherName = otherItem.stock_name;
                } else {
                    thisName = thisItem.name;
                    otherName = otherItem.name;
                }
                result = thisName.compareTo(otherName);
            } else if (thisItem.stock_id == otherStock.id) {
                return -1;
            } else {
                thisName = thisItem.stock_name;
                otherName = otherStock.name;
                result = thisName.compareTo(otherName);
            }
        }
        return -result;
    }

    /**
     * Two headers are equal when their stock ids match, two items when StockItem.equals holds, and
     * a header never equals an item.
     */
    @Override
    public boolean equals(Object obj) {
        StockRow stockRow = (StockRow) obj;
        if (this.stock == null || stockRow.stock == null) {
            StockItem thisItem = this.stockItem;
            return (thisItem == null || stockRow.stockItem == null) ? false : thisItem.equals(stockRow.stockItem);
        }
        return this.stock.id == stockRow.stock.id;
    }

    public StockRow(StockItem stockItem) {
        this.stockItem = stockItem;
    }

    // Builds item rows plus one header row per distinct stock
    public static ArrayList<StockRow> fromStockItems(List<StockItem> stockItems) {
        ArrayList<StockRow> rows = new ArrayList<>();
        // Keyed by stock_id, so the first item seen for a stock supplies the header's name; header
        // order follows the map's iteration and is left to the sorted list.
        HashMap headersByStockId = new HashMap();
        for (StockItem stockItem : stockItems) {
            if (!headersByStockId.containsKey(stockItem.stock_id)) {
                Stock stock = new Stock();
                stock.id = stockItem.stock_id;
                stock.name = stockItem.stock_name;
                headersByStockId.put(stockItem.stock_id, stock);
            }
        }
        rows.addAll(AppUtils.map(stockItems, (Func1<StockItem, StockRow>) StockRow::new));
        rows.addAll(AppUtils.map(headersByStockId.values(), (Func1<Stock, StockRow>) StockRow::new));
        return rows;
    }

    public StockRow(Stock stock) {
        this.stock = stock;
    }
}
