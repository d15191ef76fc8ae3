/*
 * Lets the user pick a stock item from a paged list of stock remains and returns it, together with
 * the operation type the screen was opened with, as an activity result. Both starters store the
 * type's ordinal, the tap handler copies that ordinal into the result, and getOperationType turns
 * it back into the enum. A StockRemainsPaginator fills the shared PagedList page by page. The
 * first page is requested in onCreate, and the scroll listener asks for more pages near the end of
 * the list, but only while the adapter's hint is off.
 */
package ru.dalvetix.screens.stock.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.leeloostore.R;

import app.salon.ui.BaseActivity;
import app.stock.remains.StockRemainsAdapter;
import app.stock.remains.StockRemainsPaginator;
import app.stock.remains.StockRow;
import app.ui.service.list.AdapterListObserver;
import app.util.PagedList;

import ru.dalvetix.model.stock.MovementItem;

public class StockSelectionActivity extends BaseActivity
{
    /**
     * SessionMovementListActivity compares against this code in onActivityResult to recognise a
     * selection result.
     */
    public static final int REQUEST_SELECT_STOCK = 4382;

    public static final String
            EXTRA_STOCK_ITEM     = "StockSelectionActivity.EXTRA_STOCK_ITEM",
            EXTRA_OPERATION_TYPE = "StockSelectionActivity.EXTRA_OPERATION_TYPE";

    public RecyclerView list;
    public StockRemainsPaginator scrollLoader;
    /**
     * Row data shared by the adapter and the paginator; pages the paginator loads land here.
     */
    public PagedList<StockRow>   adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.store_session_select_stock));
        setContentView(R.layout.fragment_stock_remains);

        list = findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        StockRemainsAdapter stockAdapter = new StockRemainsAdapter(this) {
            @Override
            public boolean hasHeader() {
                // The header shows only when there are no rows and the hint is off. hintEnabled
                // starts true below, so the header stays hidden until the hint is cleared.
                return items.size == 0 && !hintEnabled;
            }
        };
        AdapterListObserver listObserver = new AdapterListObserver(stockAdapter) {
            @Override
            public boolean areItemsTheSame(Object old, Object item) {
                // Row identity uses StockRow.equals; content equality is the item id when both
                // rows have items, and otherwise the stock id.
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

                // Swapped arguments reverse StockRow's own order, the same as in the movement
                // filter screen.
                return newRow.compareTo(oldRow);
            }
        };
        stockAdapter.items = adapter = new PagedList<StockRow>(StockRow.class, listObserver);
        scrollLoader = new StockRemainsPaginator(list, stockAdapter, adapter);

        // Set before the first page is requested; the scroll listener sends no page requests while
        // it stays true.
        stockAdapter.hintEnabled = true;
        list.setAdapter(stockAdapter);

        scrollLoader.loadNextPage();

        stockAdapter.clickListener = new StockRemainsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(StockRow row) {
                // Rows without a stock item ignore taps and cannot end the screen.
                if(row.stockItem != null) {
                    Intent data = new Intent();

                    // Copies the ordinal the screen was started with, defaulting to 0, which
                    // getOperationType maps to the first enum constant.
                    data.putExtra(EXTRA_OPERATION_TYPE, getIntent().getIntExtra(EXTRA_OPERATION_TYPE, 0));
                    data.putExtra(EXTRA_STOCK_ITEM, row.stockItem);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        };

        list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                int visibleItemCount = list.getChildCount();
                int totalItemCount = stockAdapter.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Pages when total minus visible items drops to the first visible position or
                // below. For example, with 40 items and 10 on screen it loads once it reaches 30.
                if (!stockAdapter.hintEnabled && (totalItemCount - visibleItemCount) <= (pastVisibleItems)) {
                    // Asks for another page only while the paginator reports more, so scrolling at
                    // the end sends no further requests.
                    if(scrollLoader.hasMorePages())
                        scrollLoader.loadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
    }

    /**
     * Starting through the fragment delivers the result to the fragment; startWithActivity does
     * the same for an activity.
     */
    public static void startWithFragment(Fragment fragment, MovementItem.OperationType type, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), StockSelectionActivity.class);
        intent.putExtra(EXTRA_OPERATION_TYPE, type.ordinal());
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startWithActivity(Activity activity, MovementItem.OperationType type, int requestCode) {
        Intent intent = new Intent(activity, StockSelectionActivity.class);
        intent.putExtra(EXTRA_OPERATION_TYPE, type.ordinal());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the stored ordinal back to its constant; a value outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static MovementItem.OperationType getOperationType(Intent data) {
        return MovementItem.OperationType.values()[data.getIntExtra(EXTRA_OPERATION_TYPE, 0)];
    }
}
