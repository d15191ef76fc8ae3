/*
 * Shows stock balances as one sorted list mixing stock header rows and item rows, loaded page by
 * page through StockRemainsPaginator as the user scrolls. onCreateView must run first because
 * onViewCreated and the later handlers use recyclerView, and they in turn need the items and
 * paginator that onViewCreated sets. A StockPlaceholder event on the EventBus empties the list and
 * resets the paginator. Results from the item card and the create screen are patched into the
 * local list: edited items are re-inserted, removed items are dropped together with a header left
 * empty, and new items are added with a header built from the item if their stock has none.
 */
package app.stock.remains;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import app.client.ui.BaseFragment;
import app.ui.service.list.AdapterListObserver;
import app.util.PagedList;

import stock.movement.StockPlaceholder;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.screens.stock.sockdetails.StockDetailsActivity;
import ru.dalvetix.screens.stock.sockdetails.StockItemCardActivity;
import ru.dalvetix.view.WrapContentLinearLayoutManager;

public class StockRemainsFragment extends BaseFragment {
    /**
     * Request code for the item card; the create screen uses the literal 4949, matched again in
     * onActivityResult.
     */
    private static final int STOCK_ITEM_CARD_REQUEST = 2341;
    public RecyclerView recyclerView;
    public PagedList<StockRow> items;
    public StockRemainsPaginator paginator;

    @Override
    public String getScreenName() {
        return "StockRemainsFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and unregistered on detach, so events are only received while
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Depends on items and paginator, which exist only after onViewCreated has run.
     */
    public void onEventMainThread(StockPlaceholder stockPlaceholder) {
        this.items.clear();
        this.paginator.reset();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        final StockRemainsAdapter adapter = new StockRemainsAdapter(this.getActivity(), true);

        //Init list of items
        AdapterListObserver<StockRow> listObserver = new AdapterListObserver<StockRow>(adapter) {
            @Override
            public boolean areContentsTheSame(StockRow o1, StockRow o2) {
                return o1.equals(o2);
            }

            @Override
            public boolean areItemsTheSame(StockRow o1, StockRow o2) {
                // Item rows match by item id and header rows by stock id; a header never matches
                // an item row.
                return (o1.stockItem != null && o2.stockItem != null) ?
                        (o1.stockItem.id == o2.stockItem.id) : (o1.stock != null  && o2.stock != null) ?
                        (o1.stock.id == o2.stock.id) : false;
            }

            @Override
            public int compare(StockRow o1, StockRow o2) {
                // StockRow.compareTo already negates its name comparison, so reversing the
                // arguments here gives ascending name order with each stock header placed just
                // before its own items, for example header "A", its items by item name, then
                // header "B".
                return o2.compareTo(o1);
            }
        };
        items = new PagedList<>(StockRow.class, listObserver);
        // The same PagedList is shared by the adapter for display and by the paginator for
        // loading.
        adapter.items = items;

        paginator = new StockRemainsPaginator(recyclerView, adapter, items);

        recyclerView.setAdapter(adapter);
        paginator.reset();

        // hintEnabled also serves as the loading guard: the paginator sets it while a request is
        // running and clears it when a page or an error arrives, and the scroll listener starts no
        // load while it is set.
        adapter.hintEnabled = true;
        adapter.clickListener = new StockRemainsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(StockRow stockRow) {
                // A null row comes from the hint's start button; header rows also have no
                // stockItem, so tapping a header opens the create screen as well.
                if (stockRow == null || stockRow.stockItem == null) {
                    StockDetailsActivity.start(getActivity(), null, 4949);
                } else {
                    runIfSubscribed("storage", new Runnable() {
                        @Override
                        public void run() {
                            StockItemCardActivity.launch(getActivity(), stockRow.stockItem,  STOCK_ITEM_CARD_REQUEST);
                        }
                    });
                }
            }
        };

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = StockRemainsFragment.this.recyclerView.getChildCount();
                int totalItemCount = adapter.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // Loads when the rows not shown are no more than the index of the first visible
                // row, for example 30 rows, 10 visible and first visible 20 gives 20 <= 20 and
                // triggers the next page.
                if (!adapter.hintEnabled && (totalItemCount - visibleItemCount) <= pastVisibleItems && StockRemainsFragment.this.paginator.hasMorePages()) {
                    StockRemainsFragment.this.paginator.loadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (isVisible()) {
            menuInflater.inflate(R.menu.add_stock_item, menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.action_add_stock) {
            return super.onOptionsItemSelected(menuItem);
        }
        runIfSubscribed("storage", new Runnable() {
            @Override
            public void run() {
                StockDetailsActivity.start(getActivity(), null, 4949);
            }
        });
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            StockItem stockItem = StockItemCardActivity.extractStockItem(intent);
            if (requestCode == STOCK_ITEM_CARD_REQUEST) {
                int editedPosition = -1;
                // Finds the shown row for the edited item by id; if none is found the result
                // changes nothing.
                for (int position = 0; position < this.items.size; position++) {
                    if (this.items.get(position).stockItem != null && this.items.get(position).stockItem.id == stockItem.id) {
                        editedPosition = position;
                        break;
                    }
                }
                int headerPosition = 0;
                if (editedPosition >= 0) {
                    if (!intent.hasExtra("StockDetailsActivity.EXTRA_STOCK_ITEM_REMOVED")) {
                        // Removing and re-adding in one batch lets the sorted list move the row to
                        // its new place by name in a single update to the adapter.
                        this.items.beginBatchedUpdates();
                        this.items.removeItemAt(editedPosition);
                        this.items.add(new StockRow(stockItem));
                        this.items.endBatchedUpdates();
                    } else {
                        // For a removal, the remaining rows are scanned for another item in the
                        // same stock; only when none is left is that stock's header searched from
                        // the top and removed.
                        boolean stockHasOtherItems = false;
                        this.items.removeItemAt(editedPosition);
                        int otherPosition = 0;
                        while (true) {
                            if (otherPosition >= this.items.size) {
                                break;
                            }
                            StockItem otherItem = this.items.get(otherPosition).stockItem;
                            if (otherItem != null && otherItem.stock_id == stockItem.stock_id) {
                                stockHasOtherItems = true;
                                break;
                            }
                            otherPosition++;
                        }
                        // Drop the stock header once it has no items left
                        if (!stockHasOtherItems) {
                            while (true) {
                                if (headerPosition >= this.items.size) {
                                    break;
                                }
                                Stock stock = this.items.get(headerPosition).stock;
                                if (stock != null && stock.id == stockItem.stock_id) {
                                    this.items.removeItemAt(headerPosition);
                                    break;
                                }
                                headerPosition++;
                            }
                        }
                    }
                }
            } else if (requestCode == 4949) {
                int headerPosition = -1;
                int position = 0;
                while (true) {
                    if (position >= this.items.size) {
                        break;
                    }
                    Stock stock = this.items.get(position).stock;
                    if (stock != null && stock.id == stockItem.stock_id) {
                        headerPosition = position;
                        break;
                    }
                    position++;
                }
                // A new item is always added; a header is built from the item's stock_id and
                // stock_name only when no header row for that stock exists, and the comparator
                // places it before the item.
                this.items.add(new StockRow(stockItem));
                if (headerPosition == -1) {
                    Stock newStock = new Stock();
                    newStock.name = stockItem.stock_name;
                    newStock.id = stockItem.stock_id;
                    this.items.add(new StockRow(newStock));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_stock_remains, viewGroup, false);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        return rootView;
    }
}
