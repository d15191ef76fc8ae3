/*
 * Sets up a RecyclerView of movement items loaded through a MovementPagingLoader filtered by date
 * range, category and stock, sorted newest first by created_at and identified by id. Taps on
 * movements are forwarded to listener when one is set, and scrolling near the end loads the next
 * page. applyItem removes a movement from the list and replaceItem swaps one for another.
 */
package stock.list.pagination;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.ui.service.list.AdapterListObserver;
import app.util.PagedList;

import stock.movement.MovementListAdapter;
import stock.movement.MovementPagingLoader;

import java.util.Date;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.view.WrapContentLinearLayoutManager;

public class MovementItemPaginator extends BasePaginator<MovementItem, MovementPagingLoader, MovementListAdapter> {
    public MovementItemPaginator(RecyclerView recyclerView, Activity context, Date from, Date to,
                                 StockCategory category, Stock stock) {
        // The base constructor assigns nothing, so this constructor must set adapter, list and
        // paginator before the scroll listener can use them.
        super(recyclerView, context);
        final LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        //Init adapter
        adapter = new MovementListAdapter(context, new MovementListAdapter.OnMovementClickListener() {
            @Override
            public void onMovementClick(MovementItem item) {
                if (listener != null)
                    listener.onItemSelected(item);
            }

        });

        //Init list of items
        AdapterListObserver<MovementItem> listObserver = new AdapterListObserver<MovementItem>(adapter) {
            @Override
            public boolean areContentsTheSame(MovementItem o1, MovementItem o2) {
                return o1.equals(o2);
            }

            @Override
            public boolean areItemsTheSame(MovementItem o1, MovementItem o2) {
                return o1.id == o2.id;
            }

            @Override
            public int compare(MovementItem o1, MovementItem o2) {
                // Arguments are reversed so later created_at values come first.
                return o2.created_at.compareTo(o1.created_at);
            }
        };
        list = new PagedList<MovementItem>(MovementItem.class, listObserver);
        adapter.items = list;

        // Starts false and is switched on only when a scroll-triggered load begins.
        adapter.emptyHintEnabled = false;

        //Init paginator
        paginator = new MovementPagingLoader(recyclerView, adapter, list);
        paginator.fromDate = from;
        paginator.toDate = to;
        paginator.stockItemId = null;
        // A null category or stock leaves the matching field null; the stock's id is stored in
        // userId, and no stock item filter is set.
        paginator.stockCategoryId = (category != null) ? category.id : null;
        paginator.userId = (stock != null) ? stock.id : null;

        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = adapter.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // With 40 rows, 8 visible and the first visible at 32, 40 - 8 = 32 <= 32 and a
                // load starts if more pages exist; both flags are set before loadNextPage so
                // further scroll events see hintEnabled and start no second load.
                if (!adapter.hintEnabled && (totalItemCount - visibleItemCount) <= (pastVisibleItems)) {
                    if (paginator.hasMorePages()) {
                        adapter.emptyHintEnabled = true;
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
    public void applyItem(MovementItem movementItem) {
        list.remove(movementItem);
    }

    @Override
    public void replaceItem(MovementItem oldItem, MovementItem newItem) {
        // Removal and insertion are batched so the adapter receives them together and the new item
        // takes its sorted place.
        list.beginBatchedUpdates();
        list.remove(oldItem);
        list.add(newItem);
        list.endBatchedUpdates();
    }
}
