/*
 * Shows stock remains as a two-level list: a header for each stock, with that stock's items listed
 * beneath it while the header is expanded. loadStocks fetches the stocks, and each result replaces
 * the adapter, which wraps every stock in a StockGroup holding its expanded and loading flags.
 * Tapping a header loads that stock's items once through StockItemsCallback and afterwards just
 * toggles expansion. Every state change ends in rebuildRows, which recreates the flat row list
 * from the groups. Item edits and additions come back through onActivityResult with request codes
 * 2341 and 4949, and are patched into the groups before rows are rebuilt.
 */
package app.stock.remains;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.client.ui.BaseFragment;
import app.ui.service.list.AdapterListObserver;
import stock.movement.StockPlaceholder;
import app.util.PagedList;
import app.util.AppUtils;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.functions.Func1;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.model.stock.StockItemResult;
import ru.dalvetix.screens.stock.sockdetails.StockDetailsActivity;
import ru.dalvetix.screens.stock.sockdetails.StockItemCardActivity;
import ru.dalvetix.view.WrapContentLinearLayoutManager;

public class GroupedStockRemainsFragment extends BaseFragment {

    /**
     * Made visible when the last load returned no stocks and hidden otherwise.
     */
    public View hintView;
    /**
     * Orders stocks by name, ascending and case-sensitive; the adapter constructor sorts the
     * loaded list in place with it.
     */
    public Comparator<Stock> stockComparator = new Comparator<Stock>() {
        @Override
        public int compare(Stock o1, Stock o2) {
            return o1.name.compareTo(o2.name);
        }
    };
    /**
     * Orders items by lower-cased name, descending: for "apple" and "Banana",
     * "banana".compareTo("apple") is positive, so Banana comes first. Loaded, edited and added
     * items are all sorted with it.
     */
    public Comparator<StockItem> stockItemComparator = new Comparator<StockItem>() {
        @Override
        public int compare(StockItem o1, StockItem o2) {
            return o2.name.toLowerCase().compareTo(o1.name.toLowerCase());
        }
    };
    /**
     * Null until the first load delivers; onActivityResult does nothing while it is null.
     */
    public StockGroupAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Each delivered list builds a brand-new adapter, so expanded groups and loaded items from the
     * previous adapter are dropped. The activity check keeps the callback from touching views once
     * the host is gone. Errors and completion leave the current list as it is.
     */
    public final void loadStocks() {
        RequestManager.getInstance().getStocks(null, true, null).subscribe(new Subscriber() {
            @Override
            public void onNext(Object result) {
                List<Stock> response = (List<Stock>) result;
                if (getActivity() == null) {
                    // Activity is destroyed
                    return;
                }

                adapter = new StockGroupAdapter(response);
                recyclerView.setAdapter(adapter);
                hintView.setVisibility(response.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with an adapter in place change anything; the item carried back
        // in data is matched to its group by stock_id.
        if (resultCode == Activity.RESULT_OK && adapter != null) {

            StockItem stockItemFromIntent = StockItemCardActivity.extractStockItem(data);

            switch (requestCode) {
                // 2341 is the code OpenItemRunnable uses to open an item card. The old copy is
                // removed by id, and unless the removal extra is present the returned copy is
                // added back and the list re-sorted, so an edit replaces the item and a deletion
                // just drops it. If no group matches, nothing changes.
                case 2341:
                    // Search and update existing record
                    int indexOfOuter = -1;
                    for (int groupIndex = 0; groupIndex < adapter.groups.size(); groupIndex++) {
                        Stock stock = adapter.groups.get(groupIndex).stock;
                        if (stock != null && stock.id == stockItemFromIntent.stock_id) {
                            indexOfOuter = groupIndex;
                            break;
                        }
                    }
                    if (indexOfOuter >= 0) {
                        Stock outer = adapter.groups.get(indexOfOuter).stock;
                        StockItem itemToRemove = AppUtils.findFirst(outer.stock_items, item -> item.id == stockItemFromIntent.id);
                        outer.stock_items.remove(itemToRemove);
                        if (!data.hasExtra("StockDetailsActivity.EXTRA_STOCK_ITEM_REMOVED")) {
                            outer.stock_items.add(stockItemFromIntent);
                            Collections.sort(outer.stock_items, stockItemComparator);
                        }
                    }
                    break;

                // 4949 is the code used to open the add screen, from the menu or from an item row
                // without a stock item.
                case 4949:
                    // Add new record

                    // Add to exists group or add create new one
                    int indexOfStock = -1;
                    for (int groupIndex = 0; groupIndex < adapter.groups.size(); groupIndex++) {
                        Stock stock = adapter.groups.get(groupIndex).stock;
                        if (stock != null && stock.id == stockItemFromIntent.stock_id) {
                            indexOfStock = groupIndex;
                            break;
                        }
                    }
                    // With no group for this stock yet, a new Stock is built from the item's stock
                    // id and name, with the item as its only entry. Its group is appended after
                    // the existing groups instead of being sorted in by name, and it starts
                    // collapsed.
                    if (indexOfStock == -1) {
                        Stock stock = new Stock();
                        stock.name = stockItemFromIntent.stock_name;
                        stock.id = stockItemFromIntent.stock_id;
                        stock.stock_items = new ArrayList<>();
                        stock.stock_items.add(stockItemFromIntent);
                        StockGroup group = new StockGroup(stock);
                        adapter.groups.add(group);
                    } else {
                        Stock stock = adapter.groups.get(indexOfStock).stock;
                        List<StockItem> stockItems = stock.stock_items;
                        // A group whose items were never fetched keeps stock_items null, so the
                        // new item is not stored locally; expanding that header later fetches the
                        // stock's items.
                        if (stockItems != null) {
                            stockItems.add(stockItemFromIntent);
                            Collections.sort(stock.stock_items, stockItemComparator);
                        }
                    }
                    break;
            }

            // Runs for both codes and for any other request code, turning the current groups into
            // rows.
            adapter.rebuildRows();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with EventBus.getDefault().unregister(this) in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public String getScreenName() {
        return "StockRemainsFragment";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The add action is inflated only while this fragment is visible, so a hidden instance
        // adds no menu entry.
        if (isVisible()) {
            menuInflater.inflate(R.menu.add_stock_item, menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stock_remains, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        hintView = view.findViewById(R.id.hint);

        return view;
    }
    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * EventBus delivers this on the main thread. Any StockPlaceholder event triggers a full
     * reload, which replaces the adapter.
     */
    public void onEventMainThread(StockPlaceholder event) {
        loadStocks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The add screen is opened through runIfSubscribed with the "storage" key, using request
        // code 4949, which onActivityResult treats as a new item.
        if (menuItem.getItemId() == R.id.action_add_stock) {
            runIfSubscribed("storage", new Runnable() {
                @Override
                public void run() {
                    StockDetailsActivity.start(GroupedStockRemainsFragment.this, null, 4949);
                }
            });

            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout manager and divider are set before loadStocks because the load callback only
        // attaches an adapter.
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        loadStocks();
    }

    /**
     * One entry of the flat list: a header when stockItem is null, an item row otherwise. Header
     * rows copy the group's expanded and loading flags when constructed, so a changed flag shows
     * only after rebuildRows creates new rows. The diff callbacks compare these copies.
     */
    public static class StockRow implements Comparable<StockRow> {
        public StockItem stockItem;
        public Stock stock;
        public boolean groupLoading;
        public boolean groupExpanded;
        public StockGroup group;

        public StockRow(StockGroup group) {
            this.stock = group.stock;
            this.group = group;
            groupExpanded = group.expanded;
            groupLoading = group.loading;
        }

        /**
         * Item rows leave group null and both flags false.
         */
        public StockRow(Stock stock, StockItem stockItem) {
            this.stock = stock;
            this.stockItem = stockItem;
        }

        /**
         * Returns the negated name comparison, and the list's compare calls it with the arguments
         * swapped, so the two reversals cancel. Headers, and items of different stocks, order by
         * stock name ascending, and items of one stock order by item name ascending,
         * case-sensitive. For a header and one of its own items this returns 1, so compare(header,
         * item) is negative and the header comes first.
         */
        @Override
        public int compareTo(StockRow right) {
            // The same item id, or for two headers the same stock id, counts as equal whatever the
            // names.
            if (stockItem != null && right.stockItem != null && stockItem.id == right.stockItem.id) {
                return 0;
            }
            if (stockItem == null && right.stockItem == null && stock.id == right.stock.id) {
                return 0;
            }
            StockRow left = this;

            int result;
            if (left.stockItem == null) {
                if (right.stockItem == null) {
                    result = left.stock.name.compareTo(right.stock.name);
                } else {
                    if (left.stock.id == right.stockItem.stock_id) {
                        return 1;
                    }
                    result = left.stock.name.compareTo(right.stockItem.stock_name);
                }
            } else {
                if (right.stockItem != null) {
                    if (left.stockItem.stock_id != right.stockItem.stock_id) {
                        result = left.stockItem.stock_name.compareTo(right.stockItem.stock_name);
                    } else {
                        result = left.stockItem.name.compareTo(right.stockItem.name);
                    }
                } else {
                    if (left.stockItem.stock_id == right.stock.id) {
                        return -1;
                    }
                    result = left.stockItem.stock_name.compareTo(right.stock.name);
                }
            }
            return -result;
        }

        /**
         * Item rows defer to StockItem.equals. Header rows are equal when both stocks exist and
         * share an id, and a header never equals an item row.
         */
        @Override
        public boolean equals(Object o) {
            StockRow right = (StockRow) o;
            StockRow left = this;
            if (left.stockItem != null && right.stockItem != null) {
                return left.stockItem.equals(right.stockItem);
            }

            return left.stockItem == null && right.stockItem == null && left.stock != null && right.stock != null && left.stock.id == right.stock.id;

        }
    }

    /**
     * Per-stock state that survives row rebuilds. stock.stock_items stays null until the items are
     * fetched, loading is set while that fetch runs, and expanded tells rebuildRows whether to
     * emit item rows.
     */
    public static class StockGroup {

        public Stock stock;
        public boolean expanded;
        public boolean loading;

        public StockGroup(Stock stock) {
            this.stock = stock;
        }
    }

    /**
     * Keeps groups as the source of truth and rows as the flat list on screen; a change to groups
     * reaches the screen only after rebuildRows.
     */
    public class StockGroupAdapter extends RecyclerView.Adapter {
        public PagedList<StockRow> rows;
        public ArrayList<StockGroup> groups;

        public View.OnClickListener expandClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The clicked view's tag is the GroupViewHolder set in its constructor, and its
                // row is the one bound most recently.
                final StockRow row = ((GroupViewHolder) clickedView.getTag()).row;
                // Clicks during a fetch are ignored, so only one request runs for each group.
                if (row.groupLoading) {
                    return ;
                }
                // The group is looked up again by stock id because the row holds only a snapshot
                // of its flags.
                StockGroup group = AppUtils.findFirst(outerFragment().adapter.groups, stockGroup -> belongsToGroup(row, stockGroup));

                // On first expand, items are fetched for this single stock id, passed through
                // RequestManager.saveStockItems and delivered on the main thread to
                // StockItemsCallback. That callback stores the items and toggles expansion, so
                // expansion is not changed here.
                if (group.stock.stock_items == null) {
                    group.loading = true;
                    RequestManager dataManager = RequestManager.getInstance();
                    int stockId = group.stock.id;
                    SalonsAPI api = ApiProvider.getApi();
                    int[] stockIds = {stockId};
                    api.getStockItems(dataManager.getSessionKey(), false, 1, 99, null, null, true, null, stockIds)
                            .flatMap((Func1<StockItemResult, Observable<StockItemResult>>) RequestManager::saveStockItems).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io()).subscribe(new StockItemsCallback(StockGroupAdapter.this, group));
                    // Rebuilding now creates a header row with groupLoading true, so the spinner
                    // shows while the request runs.
                    rebuildRows();
                    return;
                }
                // Items are already loaded, even if the list is empty, so the click only flips
                // expansion.
                group.expanded = !group.expanded;
                rebuildRows();
            }
        };

        public View.OnClickListener selectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
        private boolean belongsToGroup(StockRow row, StockGroup g) {
            return g.stock.id == row.stock.id;
        }

        /**
         * Row identity for the diff: item rows match by item id, header rows by stock id, and a
         * header never matches an item row. Unlike equals, this ignores item contents, so an
         * edited item keeps its identity.
         */
        public final boolean isSameRow(StockRow left, StockRow right) {
            if (left.stockItem != null && right.stockItem != null) {
                return left.stockItem.id == right.stockItem.id;
            } else if (left.stockItem == null  && right.stockItem == null) {
               if (left.stock != null && right.stock != null) {
                   return left.stock.id == right.stock.id;
               }
            }

            return false;
        }

        public StockGroupAdapter(List<Stock> stocks) {
            // The list observer supplies the diff callbacks. areItemsTheSame uses isSameRow,
            // areContentsTheSame also requires equal expanded and loading snapshots, and compare
            // calls compareTo with the arguments reversed.
            rows = new PagedList<>(StockRow.class, new AdapterListObserver(this) {
                @Override
                public boolean areContentsTheSame(Object oldItem, Object newItem) {
                    StockRow oldRow = (StockRow) oldItem;
                    StockRow newRow = (StockRow) newItem;
                    return oldRow.groupExpanded == newRow.groupExpanded && oldRow.groupLoading == newRow.groupLoading && oldRow.equals(newRow);
                }

                @Override
                public boolean areItemsTheSame(Object oldItem, Object newItem) {
                    return isSameRow((StockRow) oldItem, (StockRow) newItem);
                }

                @Override
                public int compare(Object left, Object right) {
                    return ((StockRow) right).compareTo((StockRow) left);
                }
            });
            // Sorts the caller's list in place by stock name, then wraps each stock in a collapsed
            // group that is not loading.
            Collections.sort(stocks, outerFragment().stockComparator);
            groups = AppUtils.map(stocks, (Func1<Stock, StockGroup>) StockGroup::new);

            rebuildRows();
        }

        public void rebuildRows() {
            // Desired rows: each group's header, followed by its items in stored order when the
            // group is expanded and its items are loaded. A collapsed or unloaded group
            // contributes only its header.
            ArrayList<StockRow> actualRows = new ArrayList<>();
            for(StockGroup g: groups) {
                StockRow row = new StockRow(g);
                actualRows.add(row);
                if (g.stock.stock_items != null && g.expanded) {
                    for(StockItem item: g.stock.stock_items) {
                        StockRow childRow = new StockRow(g.stock, item);
                        actualRows.add(childRow);
                    }
                }
            }

            ArrayList<StockRow> newRows = new ArrayList<>();

            // Collect current rows that are missing from actualRows
            for (int i = 0; i < rows.size; i++) {
                final StockRow row = rows.get(i);
                // A current row goes into newRows only when no desired row has the same identity
                // under isSameRow.
                StockRow searchResult = AppUtils.findFirst(actualRows, candidate -> isSameRow(candidate, row));
                if (searchResult == null) {
                    newRows.add(rows.get(i));
                }
            }
            // Re-add missing rows, dropping the first row with the same stock item
            rows.clear();
            // Each pass adds one row, then scans from the start and removes the first row with the
            // same stock item id. That is the row just added, unless an earlier row shares its id.
            for (StockRow row: newRows) {
                rows.add(row);
                for (int i = 0; i < rows.size; i++) {
                    if (rows.get(i).stockItem != null && rows.get(i).stockItem.id == row.stockItem.id) {
                        rows.removeAt(i);
                        break;
                    }
                }
            }

            // The desired rows are added after the clear, and notifyChanged passes the change to
            // the list's observer.
            rows.addAll(actualRows);
            rows.notifyChanged();
        }

        @Override
        public int getItemCount() {
            return rows.size;
        }

        /**
         * 1 marks item rows and 0 marks headers; onCreateViewHolder and onBindViewHolder branch on
         * the same values.
         */
        @Override
        public int getItemViewType(int position) {
            return rows.get(position).stockItem != null ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder commonHolder, int position) {
            int itemViewType = getItemViewType(position);
            if (itemViewType == 1) {
                ItemViewHolder itemHolder = (ItemViewHolder) commonHolder;
                StockRow item = rows.get(position);
                itemHolder.nameView.setText(item.stockItem.name);
                int quantity = item.stockItem.quantity;
                String unit = item.stockItem.getUnitLabel(((ItemViewHolder) commonHolder).itemView.getContext());
                // Quantity and unit label are joined by a space: quantity 5 with unit label "kg"
                // shows "5 kg".
                itemHolder.countView.setText(String.format(Locale.US, "%s %s", quantity, unit));
                itemHolder.countView.setVisibility(View.VISIBLE);
                // Background, visibility and padding are set on every bind because RecyclerView
                // reuses holders that were bound to other rows.
                itemHolder.rowView.setBackground(new ColorDrawable(Color.WHITE));
                itemHolder.nameView.setPadding(0, 0, 0, 0);
                // The row is stored as the tag that ItemViewHolder's click handler reads back.
                itemHolder.rowView.setTag(item);
            } else {
                GroupViewHolder groupHolder = (GroupViewHolder) commonHolder;
                StockRow row = rows.get(position);
                // Stored on the holder so expandClickListener can reach the row through the
                // clicked view's tag.
                groupHolder.row = row;
                groupHolder.titleView.setText(row.stock.name);
                boolean itemsNotLoaded = row.group.stock.stock_items == null;
                // The arrow shows while items are not yet loaded or the list is non-empty; a
                // loaded empty stock shows none. Its direction reads the live group flag, while
                // the spinner below uses the row's snapshot.
                if (itemsNotLoaded || !row.stock.stock_items.isEmpty()) {
                    groupHolder.arrowView.setImageResource(row.group.expanded ? R.drawable.ic_disclosure_down : R.drawable.ic_disclosure);
                } else {
                    groupHolder.arrowView.setImageDrawable(null);
                }

                if (row.groupLoading) {
                    AppUtils.setAnimatedCompoundDrawable(groupHolder.titleView, R.drawable.progress_spinner_animated_small);
                } else {
                    groupHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stock, parent, false);
                return new ItemViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group, parent, false);
                return new GroupViewHolder(itemView, expandClickListener, selectClickListener);
            }
        }

        /**
         * Both click areas carry this holder as their tag, so the shared listeners can reach the
         * bound row.
         */
        public class GroupViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public ImageView arrowView;
            public View expandClickView;
            public View selectClickView;
            public StockRow row;

            public GroupViewHolder(View itemView, View.OnClickListener onExpand, View.OnClickListener onSelect) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.text);
                arrowView = (ImageView) itemView.findViewById(R.id.expand);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.selected);
                expandClickView = itemView.findViewById(R.id.expand_click);
                expandClickView.setTag(this);
                expandClickView.setOnClickListener(onExpand);
                selectClickView = itemView.findViewById(R.id.select_click);
                selectClickView.setTag(this);
                selectClickView.setOnClickListener(onSelect);
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView countView;
            public View rowView;
            /**
             * Kept so OpenItemRunnable can reach the fragment through outerFragment().
             */
            final StockGroupAdapter adapter = StockGroupAdapter.this;

            public ItemViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                countView = (TextView) itemView.findViewById(R.id.count);
                // A missing tag or a row without an item opens the add screen with code 4949;
                // otherwise the item card opens through runIfSubscribed with the "storage" key via
                // OpenItemRunnable.
                itemView.setOnClickListener(view -> {
                    StockRow row = (StockRow) view.getTag();
                    if (row == null || row.stockItem == null) {
                        StockDetailsActivity.start(GroupedStockRemainsFragment.this, null, 4949);
                    } else {
                        runIfSubscribed("storage", new OpenItemRunnable(this, row));
                    }
                });
                rowView = itemView;
            }
        }

        /**
         * Gives StockItemsCallback and OpenItemRunnable, which live outside the fragment, access
         * to its comparators, activity checks and launches.
         */
        final GroupedStockRemainsFragment outerFragment() {
            return GroupedStockRemainsFragment.this;
        }
    }
}
