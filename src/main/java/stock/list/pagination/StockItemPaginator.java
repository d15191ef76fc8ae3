/*
 * Sets up a RecyclerView of balance rows for one stock item over a date range, loaded through a
 * BalancesPagingLoader and shown through a StockBalanceAdapter. Rows keep the order in which the
 * loader stored them in loadedItems, and taps are forwarded to listener when one is set. Any
 * applied or replaced row clears the list and resets the loader instead of patching single rows.
 */
package stock.list.pagination;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.ui.service.list.AdapterListObserver;
import app.ui.service.list.BaseListAdapter;
import app.util.PagedList;

import stock.balance.BalanceRow;
import stock.balance.BalancesPagingLoader;
import stock.balance.StockBalanceAdapter;

import java.util.Date;

import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.view.WrapContentLinearLayoutManager;

public class StockItemPaginator extends BasePaginator<BalanceRow, BalancesPagingLoader, StockBalanceAdapter> {
    public StockItemPaginator(RecyclerView recyclerView, Activity context, Date from, Date to,
                              StockItem stockItem) {
        super(recyclerView, context);
        final LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        //Init adapter
        adapter = new StockBalanceAdapter(context, stockItem, new StockBalanceAdapter.BalanceRowClickListener() {
            @Override
            public void onBalanceRowClick(BalanceRow row) {
                if (listener != null)
                    listener.onItemSelected(row);
            }
        });
        BaseListAdapter<BalanceRow> baseAdapter = adapter;

        //Init list of items
        AdapterListObserver<BalanceRow> listObserver = new AdapterListObserver<BalanceRow>(adapter) {
            @Override
            public boolean areContentsTheSame(BalanceRow o1, BalanceRow o2) {
                return o1.equals(o2);
            }

            @Override
            public boolean areItemsTheSame(BalanceRow o1, BalanceRow o2) {
                // Rows with movements match by movement id, rows without by balance id, and a row
                // with a movement never matches one without.
                return (o1.movement != null && o2.movement != null) ?
                        (o1.movement.id == o2.movement.id) : (o1.movement == null && o2.movement == null) ?
                        (o1.balance.id == o2.balance.id) : false;
            }

            // Positions come from loadedItems.indexOf, which uses equals and scans the list on
            // each comparison; for rows at indexes 3 and 7 the result is -4, so the earlier row
            // comes first, and a row missing from loadedItems gets -1 and sorts ahead of all
            // loaded rows.
            @Override
            public int compare(BalanceRow o1, BalanceRow o2) {
                // Keep the order in which the loader received the rows
                return StockItemPaginator.this.paginator.loadedItems.indexOf(o1) - StockItemPaginator.this.paginator.loadedItems.indexOf(o2);
            }
        };
        list = new PagedList<>(BalanceRow.class, listObserver);
        adapter.items = list;

        // Starts false and is switched on when a scroll-triggered load begins.
        adapter.enabled = false;

        //Init paginator
        paginator = new BalancesPagingLoader(recyclerView, baseAdapter, list);
        paginator.fromDate = from;
        paginator.toDate = to;
        // stockItem is dereferenced here, so it must not be null.
        paginator.stockItemId = stockItem.id;

        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = adapter.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Same rule as the movement list: load when the rows not shown are no more than
                // the first visible index, and set hintEnabled first so later scroll events wait.
                if (!adapter.hintEnabled && (totalItemCount - visibleItemCount) <= (pastVisibleItems)) {
                    if (paginator.hasMorePages()) {
                        adapter.enabled = true;
                        adapter.hintEnabled = true;
                        paginator.loadNextPage();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {

            }

        });
    }

    @Override
    public void applyItem(BalanceRow balanceRow) {
        // Clears every row and resets the loader; replaceItem does the same.
        list.clear();
        paginator.reset();

    }

    @Override
    public void replaceItem(BalanceRow oldItem, BalanceRow newItem) {
        list.clear();
        paginator.reset();
    }

}
