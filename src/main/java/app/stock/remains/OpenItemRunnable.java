/*
 * Opens the item card for a tapped item row with request code 2341, which the list fragment's
 * onActivityResult uses to replace the edited item or drop a removed one.
 */
package app.stock.remains;

import ru.dalvetix.screens.stock.sockdetails.StockItemCardActivity;

public class OpenItemRunnable implements Runnable {
    public final GroupedStockRemainsFragment.StockGroupAdapter.ItemViewHolder holder;
    public final GroupedStockRemainsFragment.StockRow row;

    public OpenItemRunnable(GroupedStockRemainsFragment.StockGroupAdapter.ItemViewHolder holder, GroupedStockRemainsFragment.StockRow row) {
        this.holder = holder;
        this.row = row;
    }

    @Override
    public void run() {
        StockItemCardActivity.launch(holder.adapter.outerFragment(), row.stockItem, 2341);
    }
}
