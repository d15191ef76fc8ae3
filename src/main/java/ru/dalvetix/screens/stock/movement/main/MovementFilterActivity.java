/*
 * Lets the user pick a filter for a movement list and returns the choice to the caller as an
 * activity result. A toggle switches between a list of stock items at position 0 and a category
 * tree at other positions. The item list is fetched from the server once and cached in stockItems,
 * so later switches back to position 0 rebuild the adapter from the cache without a request. The
 * category tree is requested through a StockCategoriesLoader subscriber while categoryAdapter is
 * null, and categoryAdapter is reused once it is set. Tapping an item row ends the screen through
 * finishWithResult, and the caller reads the item back with getStockItem.
 */
package ru.dalvetix.screens.stock.movement.main;

import androidx.recyclerview.widget.DividerItemDecoration;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.ArrayList;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.stock.movement.StockCategoriesLoader;
import app.stock.remains.StockRemainsAdapter;
import app.stock.remains.StockRow;
import app.ui.service.list.AdapterListObserver;
import app.util.AppUtils;
import app.util.PagedList;
import rx.Subscriber;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.model.stock.StockItemResult;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;
import ru.dalvetix.view.ToggleSelectionView;

public class MovementFilterActivity extends BaseActivity
{
    public View applyButton, clearButton;
    public RecyclerView list;
    public ToggleSelectionView toggle;

    /**
     * While this stays null, every choice of a non-zero toggle position starts a new stocks
     * request.
     */
    public StockCategoriesTreeActivity.StockCategoryTreeAdapter categoryAdapter;

    /**
     * Cache of the fetched items; setupList goes to the server only while this is null.
     */
    public ArrayList<StockItem> stockItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.filters));

        setContentView(R.layout.activity_movement_filters);

        applyButton = findViewById(R.id.filter_apply);
        clearButton = findViewById(R.id.filter_clear);
        list = findViewById(R.id.container);
        toggle = findView(R.id.toggle);
        TextView header = findViewById(R.id.header);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        list.setLayoutManager(layoutManager);
        list.addItemDecoration(decoration);

        applyButton.setOnClickListener(v -> {
        });

        clearButton.setOnClickListener(v -> {
        });

        setupList();

        toggle.setListener(new ToggleSelectionView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ToggleSelectionView v, int position) {
                // Position 0 goes through refresh, which reruns setupList and so attaches a newly
                // built item adapter each time.
                if(position == 0) {
                    refresh(MovementFilterActivity.this);
                } else {
                    if(categoryAdapter == null) {
                        AppUtils.showProgress(false);
                        RequestManager manager = RequestManager.getInstance();
                        // The loader is given this activity, so the loaded tree is delivered back
                        // here by that subscriber rather than by this method.
                        manager.getStocks(null, true, "all").subscribe(new StockCategoriesLoader(MovementFilterActivity.this));
                    } else {
                        list.setAdapter(categoryAdapter);
                    }
                }
            }
        });
    }

    /**
     * Creates a new adapter, observer and paged list on every call, so each return to position 0
     * replaces the previous adapter. Rows whose stock items are both set are compared by item id.
     * Otherwise they are compared by stock id, and a pair where either stock is null always counts
     * as changed.
     */
    public final void setupList()
    {
        final PagedList<StockRow> pagedList;
        StockRemainsAdapter adapter = new StockRemainsAdapter(this);
        AdapterListObserver dataSource = new AdapterListObserver(adapter) {
            @Override
            public boolean areItemsTheSame(Object old, Object item) {
                return ((StockRow)old).equals((StockRow)item);
            }

            @Override
            public boolean areContentsTheSame(Object old, Object item) {
                StockRow oldRow = (StockRow)old, newRow = (StockRow)item;

                if(oldRow.stockItem != null && newRow.stockItem != null) {
                    return oldRow.stockItem.id == newRow.stockItem.id;
                }

                if(oldRow.stock == null || newRow.stock == null)
                    return false;

                return oldRow.stock.id == newRow.stock.id;
            }

            @Override
            public int compare(Object old, Object item) {
                StockRow oldRow = (StockRow)old, newRow = (StockRow)item;

                // The arguments are swapped, so the list is ordered in reverse of StockRow's own
                // compareTo.
                return newRow.compareTo(oldRow);
            }
        };
        adapter.items = pagedList = new PagedList<StockRow>(StockRow.class, dataSource);
        adapter.clickListener = new StockRemainsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(StockRow row) {
                final StockItem stockItem = row.stockItem;

                // Rows that carry no stockItem ignore taps, so only item rows can end the screen.
                if(stockItem != null) {
                    finishWithResult(MovementFilterActivity.this, stockItem, null, null);
                }
            }
        };

        if(stockItems == null) {
            AppUtils.showProgress(false);
            RequestManager manager = RequestManager.getInstance();
            manager.getStockItems(1, 99).subscribe(new Subscriber() {
                @Override
                public void onNext(Object result) {
                    StockItemResult stockItemResult = (StockItemResult)result;
                    AppUtils.hideProgress(false);
                    // The same expression fills the list and stores the fetched items in
                    // stockItems. The adapter is attached only after the data has arrived.
                    pagedList.setData(StockRow.fromStockItems(stockItems = stockItemResult.stock_items));
                    list.setAdapter(adapter);
                }

                @Override
                public void onError(Throwable e) {
                    // On error only the progress indicator is hidden. No adapter is attached and
                    // stockItems stays null, so the next choice of position 0 sends the request
                    // again.
                    AppUtils.hideProgress(false);
                }

                @Override
                public void onCompleted() {
                }
            });
        } else {
            pagedList.setData(StockRow.fromStockItems(stockItems));
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each non-null argument becomes one extra under a literal key with a GroupFilterActivity
     * prefix. getStockItem reads the same literal, so the key must change in both places together.
     * The click listener here passes null for category and stock.
     */
    public static void finishWithResult(MovementFilterActivity activity, StockItem stockItem, StockCategory category, Stock stock) {
        Intent result = new Intent();

        if(stockItem != null) {
            result.putExtra("GroupFilterActivity.EXTRA_STOCK_ITEM", stockItem);
        }

        if(category != null) {
            result.putExtra("GroupFilterActivity.EXTRA_CATEGORY", category);
        }

        if(stock != null) {
            result.putExtra("GroupFilterActivity.EXTRA_STOCK", stock);
        }

        activity.setResult(RESULT_OK, result);
        activity.finish();
    }

    public static void refresh(MovementFilterActivity activity) {
        activity.setupList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every item, so menu selections never reach the superclass handler.
        return true;
    }

    /**
     * Returns null when the result carries no item extra.
     */
    public static StockItem getStockItem(Intent data) {
        return data.getParcelableExtra("GroupFilterActivity.EXTRA_STOCK_ITEM");
    }

    /**
     * Starting through the fragment delivers the result to that fragment's onActivityResult.
     */
    public static void startFromFragment(Fragment fragment, int request) {
        Intent intent = new Intent(fragment.getActivity(), MovementFilterActivity.class);
        fragment.startActivityForResult(intent, request);
    }
}
