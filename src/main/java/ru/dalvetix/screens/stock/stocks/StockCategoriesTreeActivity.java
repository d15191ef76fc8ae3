/*
 * Shows active stocks as a tree with their categories beneath them, and lets the user pick a
 * category or, in edit mode, create and edit stocks and categories. loadStocks fetches the stocks,
 * buildTree turns them into StockTreeItem nodes, and StockCategoryTreeAdapter renders the
 * flattened tree. The activity and adapter each hold an editMode flag that toggleEditMode flips
 * together, rebuilding the tree because create rows exist only in edit mode. selectItem decides
 * what a chosen item does: it either returns the stock and category as this screen's result or
 * starts child screens under request codes 10 to 13. onActivityResult chains 10 into 11 and 12
 * into 13, and results for 11 and 13 reload the stocks.
 */
package ru.dalvetix.screens.stock.stocks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.salon.ui.BaseActivity;
import app.stock.categories.tree.StockCategoriesTreeListener;
import app.stock.categories.tree.StockCategoryNameFunc;
import app.util.AppUtils;
import app.widget.tree.TreeNode;
import app.widget.tree.TreeView;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.screens.consumption.AddConsumptionActivity;
import ru.dalvetix.screens.stock.category.StockCategoryEditActivity;
import ru.dalvetix.screens.stock.stock.StockEditActivity;

import androidx.recyclerview.widget.DividerItemDecoration;

public class StockCategoriesTreeActivity extends BaseActivity {

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
        super.onConnectionStateChanged(state);
        if (editMode) toggleEditMode();
        invalidateOptionsMenu();
    }

    /**
     * Tree adapter whose editMode and showDisclosure flags decide the row icons; toggleEditMode
     * keeps editMode in step with the activity.
     */
    public static class StockCategoryTreeAdapter extends TreeView<StockTreeItem, StockCategoryNode> {

        public boolean editMode;
        public boolean showDisclosure = false;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row hides its selection marker and gets a full-width label padded 16dp on the
            // top, right and bottom but not the left, with 8dp between icon and text.
            final ViewHolder holder = new ViewHolder<>(createItemView(parent, viewType), recyclerView, listener);
            holder.itemView.findViewById(R.id.selected).setVisibility(View.GONE);
            ((TextView) holder.itemView.findViewById(pro.userx.R.id.text)).setCompoundDrawablePadding((int) AppUtils.dpToPx(8, holder.itemView.getContext()));

            ((TextView) holder.itemView.findViewById(pro.userx.R.id.text)).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            int generalPadding = (int) AppUtils.dpToPx(16, holder.itemView.getContext());
            ((TextView) holder.itemView.findViewById(pro.userx.R.id.text)).setPadding(0, generalPadding, generalPadding, generalPadding);
            return holder;
        }

        public StockCategoryTreeAdapter(RecyclerView recordView, boolean showDisclosure, Listener<StockTreeItem> listener) {
            super(recordView, listener);
            this.showDisclosure = showDisclosure;
        }

        public StockCategoryTreeAdapter(RecyclerView recordView, Listener<StockTreeItem> listener) {
            super(recordView, listener);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final StockTreeItem item = nodes.get(position).item;
            // Create rows get the add icon. Other rows show a disclosure arrow in edit mode or
            // when showDisclosure is set, and no icon otherwise. The icon is set before the base
            // bind on every call because holders are reused.
            if (item != null && (item.createCategory || item.createStock)) {
                AppUtils.setLeftDrawable((TextView) holder.itemView.findViewById(pro.userx.R.id.text), R.drawable.ic_event_add_service);
            } else {
                AppUtils.setTextIconOrNone((TextView) holder.itemView.findViewById(pro.userx.R.id.text), editMode || showDisclosure ? R.drawable.ic_disclosure : 0);
            }
            super.onBindViewHolder(holder, position);
        }
    }

    public RecyclerView recyclerView;
    public StockCategoryTreeAdapter adapter;

    public ArrayList<Stock> stocks;

    /**
     * Builds a flat item list and lets TreeNode.build nest it. Order: in edit mode a create-stock
     * row first; then for each stock its stock row, its create-category row in edit mode, and one
     * row per category. Example in edit mode with stock 5 holding categories X and Y: createStock,
     * stock 5, create-category 5, X, Y.
     */
    public final StockCategoryNode buildTree(List<Stock> stocks) {
        List<StockTreeItem> items = new ArrayList<>();
        if (editMode) {
            items.add(new StockTreeItem(true, false));
        }
        for (Stock stock : stocks) {
            items.add(new StockTreeItem(stock));
            if (editMode) {
                items.add(new StockTreeItem(stock, true));
            }
            if (stock.stock_item_categories != null) {
                for (StockCategory category : stock.stock_item_categories) {
                    items.add(new StockTreeItem(stock, category));
                }
            }
        }
        // The predicate is true for items with no stock (the create-stock row) and for plain stock
        // rows. Create-category and category rows satisfy neither and pair through the matcher
        // with the stock row of the same id.
        return (StockCategoryNode) TreeNode.build(items, object -> {
            return ((StockTreeItem) object).stock == null ||
                    ((StockTreeItem) object).category == null && !((StockTreeItem) object).createCategory && !((StockTreeItem) object).createStock;
        }, new TreeNode.Matcher() {
            @Override
            public boolean matches(Object parent, Object child) {
                // child becomes a child of parent only when parent is a different, plain stock item with the
                // same stock id.
                return parent != child && ((StockTreeItem) parent).stock != null && ((StockTreeItem) child).stock != null && !((StockTreeItem) parent).createCategory && ((StockTreeItem) parent).category == null && ((StockTreeItem) parent).stock.id == ((StockTreeItem) child).stock.id;
            }

            @Override
            public Object createNode() {
                return new StockCategoryNode();
            }
        });
    }

    public StockCategoryNode tree;

    /**
     * Returns true for an empty list as well as when every stock has a null or empty category
     * list.
     */
    public final boolean noStockHasCategories() {
        if (!stocks.isEmpty()) {
            for (Stock stock : stocks) {
                if (hasCategories(stock)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean hasCategories(Stock stock) {
        return stock.stock_item_categories != null && !stock.stock_item_categories.isEmpty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 (stock lookup) leads straight into StockEditActivity under code 11, passing
        // the returned brand key or null.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            StockEditActivity.launch(this, data.hasExtra(StockLookupListActivity.RESULT_BRAND_KEY) ? data.getStringExtra(StockLookupListActivity.RESULT_BRAND_KEY) : null, 11);
        }
        // A RESULT_OK from the stock editor (11) or the category editor (13) reloads the tree from
        // the server.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            if (data != null) {
                Stock stock = data.getParcelableExtra(StockEditActivity.EXTRA_STOCK);
            }
            loadStocks();
        }
        if (requestCode == 12 && resultCode == RESULT_OK) {
            // 12 (category lookup) opens the category editor under 13. It passes the picked
            // category name, or null when the create-custom row was chosen, together with the
            // stock.
            StockCategoryEditActivity.startWithName(this, data.hasExtra(StockCategoriesLookupActivity.EXTRA_RESULT_STOCK_CATEGORY) ? data.getStringExtra(StockCategoriesLookupActivity.EXTRA_RESULT_STOCK_CATEGORY) : null, data.hasExtra(StockCategoriesLookupActivity.EXTRA_RESULT_STOCK) ? (Stock) data.getParcelableExtra(StockCategoriesLookupActivity.EXTRA_RESULT_STOCK) : null, 13);
        }
        if (requestCode == 13 && resultCode == RESULT_OK) {
            loadStocks();
        }
    }

    /**
     * Does nothing until the first load has created the adapter. Otherwise it flips editMode on
     * both activity and adapter and rebuilds the tree, because buildTree adds or omits create rows
     * by that flag.
     */
    public final void toggleEditMode() {
        if (adapter == null) {
            return;
        }
        adapter.editMode = editMode = !editMode;
        invalidateOptionsMenu();
        if (stocks != null) {
            final StockCategoryNode root = buildTree(stocks);
            final ArrayList<StockCategoryNode> oldItems = adapter.nodes;
            // Carry the selection state of stock nodes over to the rebuilt tree
            for (Iterator iterator = root.children.iterator(); iterator.hasNext(); ) {
                final StockCategoryNode item = (StockCategoryNode) iterator.next();
                // Only nodes holding a stock are matched, since the create-stock row has none; a
                // stock stays selected if any old node with the same stock id was selected.
                if (item.item.stock != null) {
                    item.selected = AppUtils.findFirst(oldItems, stockTreeItemNode -> stockTreeItemNode.selected && stockTreeItemNode.item.stock != null && stockTreeItemNode.item.stock.id == item.item.stock.id) != null;
                }
            }
            adapter.root = root;
            adapter.nodes.clear();
            // adapter.nodes is the flattened view of root, so it is refilled after root is
            // replaced.
            root.flatten(adapter.nodes);
            adapter.notifyDataSetChanged();
        }
    }

    public boolean editMode = false;
    /**
     * Keys are built from AddConsumptionActivity's class name; EXTRA_RESULT_BRAND carries the
     * chosen StockCategory, as selectItem sets it.
     */
    public static final String EXTRA_STOCK_ID = AddConsumptionActivity.class.getName() + ".STOCK_ID";
    public static final String EXTRA_CATEGORY_ID = AddConsumptionActivity.class.getName() + ".CATEGORY_ID";
    public static final String EXTRA_RESULT_STOCK = AddConsumptionActivity.class.getName() + ".RESULT_STOCK";
    public static final String EXTRA_RESULT_BRAND = AddConsumptionActivity.class.getName() + ".RESULT_BRAND";

    public static void start(Activity activity, int stockId, int categoryId, int code) {
        Intent intent = new Intent(activity, StockCategoriesTreeActivity.class);
        intent.putExtra(EXTRA_STOCK_ID, stockId);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Starts as an empty subscription so onDestroy can unsubscribe even before any load has run.
     */
    public Subscription stocksSubscription = Subscriptions.empty();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.store_details_category_select));
        setContentView(R.layout.activity_stock_list);
        logScreenStart();
        recyclerView = findViewById(R.id.list_view);
        loadStocks();
    }

    public final void loadStocks() {
        AppUtils.showProgress(false);
        // Only "active" stocks are listed here, while the category lookup screen requests "all".
        stocksSubscription = RequestManager.getInstance().getStocks(null, null, "active").subscribe(new Subscriber() {
            @Override
            public void onNext(Object result) {
                List<Stock> stocks = (List<Stock>) result;
                AppUtils.hideProgress(false);
                StockCategoriesTreeActivity.this.stocks = (ArrayList<Stock>) stocks;
                adapter = new StockCategoryTreeAdapter(recyclerView, new StockCategoriesTreeListener(StockCategoriesTreeActivity.this));
                // A fresh adapter is set up on every load, but the RecyclerView survives reloads,
                // so the divider is added only when none exists, to avoid stacking dividers.
                if (recyclerView.getItemDecorationCount() == 0) {
                    // 1 is the vertical orientation
                    recyclerView.addItemDecoration(new DividerItemDecoration(StockCategoriesTreeActivity.this, DividerItemDecoration.VERTICAL));
                }
                recyclerView.setLayoutManager(new LinearLayoutManager(StockCategoriesTreeActivity.this, LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(adapter);
                tree = buildTree(stocks);
                // When no stock has categories, the tree is fully expanded and edit mode is
                // switched on, so the create rows are offered.
                if (noStockHasCategories()) {
                    tree.expandAll();
                }
                adapter.setRoot(tree);
                if (noStockHasCategories() && !editMode) {
                    toggleEditMode();
                }
            }

            @Override
            public void onError(Throwable e) {
                AppUtils.hideProgress(false);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    public static class StockCategoryNode extends TreeNode<StockTreeItem, StockCategoryNode> {

        /**
         * Depth-first walk that marks and collects matching nodes: a category row matches by
         * category id and a plain stock row by stock id. Create rows and a node with a null item
         * match nothing. Example: categories containing id 7 marks every node whose category id is
         * 7.
         */
        public void collectSelected(List<Stock> stocks, List<StockCategory> categories, Collection<StockCategoryNode> collection) {
            if (item != null) {
                if (item.category != null && AppUtils.findFirst(categories, category -> category.id == item.category.id) != null) {
                    marked = true;
                    collection.add(this);
                } else if (item.stock != null && item.category == null && AppUtils.findFirst(stocks, stock -> stock.id == item.stock.id) != null) {
                    marked = true;
                    collection.add(this);
                }
            }
            if (children != null) {
                for (StockCategoryNode child : children) {
                    child.collectSelected(stocks, categories, collection);
                }
            }
        }
    }

    /**
     * One tree row: a stock, one of a stock's categories, a create-stock row with no stock, or a
     * create-category row that carries its stock.
     */
    public static class StockTreeItem {
        public Stock stock;
        public StockCategory category;
        public boolean createCategory;
        public boolean createStock;

        public StockTreeItem(Stock stock) {
            this.stock = stock;
        }

        public StockTreeItem(boolean createStock, boolean createCategory) {
            this.createStock = createStock;
            this.createCategory = createCategory;
        }

        public StockTreeItem(Stock stock, boolean createCategory) {
            this.stock = stock;
            this.createCategory = createCategory;
        }

        public StockTreeItem(Stock stock, StockCategory category) {
            this.stock = stock;
            this.category = category;
        }

        @Override
        public String toString() {
            // Category is tested first and createCategory before the stock name, because category
            // and create-category rows also carry a stock.
            if (category != null) {
                return category.name;
            } else if (createStock) {
                return SalonApp.instance.getString(R.string.store_details_create_stock);
            } else if (createCategory) {
                return SalonApp.instance.getString(R.string.store_details_create_category);
            } else {
                return stock.name;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.category_menu, menu);
        // The edit toggles show only while isOffline() is true, and only the one that matches the
        // current mode.
        menu.findItem(R.id.action_edit_category_on).setVisible(!editMode && isOffline());
        menu.findItem(R.id.action_edit_category_off).setVisible(editMode && isOffline());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_edit_category_on:
            case R.id.action_edit_category_off:
                toggleEditMode();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending load so its callback does not run against a destroyed activity.
        stocksSubscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Dispatches a chosen item by kind, in this order. Create-stock opens the stock lookup (10).
     * Create-category opens the category lookup (12) with the stock's existing category names, so
     * those are filtered out. A category row opens its editor (13) in edit mode, or otherwise
     * returns stock and category and finishes. An unchecked plain stock row in edit mode opens the
     * stock editor (11); anything else does nothing.
     */
    public static void selectItem(StockCategoriesTreeActivity activity, StockTreeItem item, boolean checked) {
        if (item.createStock) {
            StockLookupListActivity.start(activity, activity.stocks, 10);
        } else if (item.createCategory) {
            ArrayList<StockCategory> categories = item.stock.stock_item_categories;
            // A stock without categories sends an empty used-name list.
            if (categories == null) {
                categories = new ArrayList<>();
            }
            StockCategoriesLookupActivity.start(activity, item.stock, AppUtils.map(categories, StockCategoryNameFunc.INSTANCE), 12);
        } else if (item.category != null) {
            if (activity.editMode) {
                StockCategoryEditActivity.startWithCategory(activity, item.category, item.stock, 13);
            } else {
                final Intent result = new Intent();
                result.putExtra(EXTRA_RESULT_STOCK, item.stock);
                result.putExtra(EXTRA_RESULT_BRAND, item.category);
                activity.setResult(RESULT_OK, result);
                activity.finish();
            }
        } else if (activity.editMode && !checked) {
            StockEditActivity.launch(activity, item.stock, 11);
        }
    }
}
