/*
 * Shows stock categories and stock items as a selectable tree and returns what the user checked.
 * The tree data is loaded by getStocks and handed to StockCategoriesLoadSubscriber. Tapping a row
 * flips that node's selected flag and keeps selectedCategories in step with it. On accept, the
 * selected nodes are split into categories and stock items, a merged category list is built, and
 * all three lists are returned, which StockReportActivity applies for request codes 1674 and 1675.
 */
package ru.dalvetix.screens.reports.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.report.stock.StockCategoriesLoadSubscriber;
import app.util.AppUtils;
import app.widget.tree.TreeView;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class StockReportStoreActivity extends BaseActivity {

    /**
     * EXTRA_STOCK and EXTRA_CATEGORY carry the current filter in through startStockReportStore and
     * carry the selection back out in the result.
     */
    public static final String EXTRA_EXPANDED = "StockReportStoreActivity.EXTRA_EXPANDED";
    public static final String EXTRA_STOCK = "StockReportStoreActivity.EXTRA_STOCK";
    public static final String EXTRA_CATEGORY = "StockReportStoreActivity.EXTRA_CATEGORY";
    public static final String EXTRA_STOCK_CATEGORY_LIST = "StockReportStoreActivity.EXTRA_STOCK_CATEGORY_LIST";

    public RecyclerView recyclerView;
    public StoreCategoryAdapter adapter;
    /**
     * Holds every node whose selected flag is on, whether it is a category node or a stock-item
     * node; only the item click listener changes it.
     */
    public HashSet<StockCategoriesTreeActivity.StockCategoryNode> selectedCategories = new HashSet<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setActionBarTitle(getString(R.string.filters));

        setContentView(R.layout.activity_stock_report_category);

        recyclerView = findViewById(R.id.container);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // adapter has no initializer, so a newly created activity requests the stock data; the
        // else branch only reattaches an adapter that is already set.
        if( adapter == null){
            AppUtils.showProgress(false);
            RequestManager.getInstance().getStocks(null, true, "all").subscribe(new StockCategoriesLoadSubscriber(this));
        } else {
            recyclerView.setAdapter(this.adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.accept_stock_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // On accept, the selected nodes are split into categories and stock items, and the lists
        // are returned with RESULT_OK.
        if (item.getItemId() == R.id.action_stock_accept) {

            ArrayList<StockCategory> checkedCategories = new ArrayList<>();
            ArrayList<Stock> checkedStock = new ArrayList<>();

            // Nodes without a category stand for stock items
            for (StockCategoriesTreeActivity.StockCategoryNode node : selectedCategories) {
                if (node.item.category == null) {
                    checkedStock.add(node.item.stock);

                } else {
                    checkedCategories.add(node.item.category);
                }
            }
            Intent resultData = new Intent();

            // Stays empty unless at least one category is checked. Then it is the union of the
            // checked categories and every category of each checked stock item, with duplicates
            // removed by the HashSet. Example: checked category A plus an item in categories A and
            // B gives a list holding A and B.
            ArrayList<StockCategory> addList = new ArrayList<>();

            if( !checkedCategories.isEmpty()){
                HashSet<StockCategory> parents = new HashSet<>();
                parents.addAll(checkedCategories);

                for(Stock stock : checkedStock){
                    parents.addAll(stock.stock_item_categories);
                }

                addList.addAll(parents);
            }

            // All three extras are always present in the result, though any of the lists may be
            // empty.
            resultData.putExtra(EXTRA_CATEGORY, checkedCategories);
            resultData.putExtra(EXTRA_STOCK, checkedStock);
            resultData.putExtra(EXTRA_STOCK_CATEGORY_LIST, addList);

            setResult(RESULT_OK, resultData);

            finish();
        }

        return true;
    }

    /**
     * filterStock and filterCategories may be null; they are put in the intent as given.
     */
    public static void startStockReportStore(Activity activity, @Nullable ArrayList<Stock> filterStock, @Nullable ArrayList<StockCategory> filterCategories, boolean expandAll, int requestCode) {
        Intent intent = new Intent(activity, StockReportStoreActivity.class);
        intent.putExtra(EXTRA_EXPANDED, expandAll);
        intent.putExtra(EXTRA_STOCK, filterStock);
        intent.putExtra(EXTRA_CATEGORY, filterCategories);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the checked categories from a result intent; the report screen calls this for its
     * category filter.
     */
    public static ArrayList<StockCategory> categoriesFromIntent(Intent intent){
        return intent.getParcelableArrayListExtra(StockReportStoreActivity.EXTRA_CATEGORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class StoreCategoryAdapter extends TreeView<StockCategoriesTreeActivity.StockTreeItem, StockCategoriesTreeActivity.StockCategoryNode> {

        /**
         * Flips the tapped node's selected flag, mirrors the change in selectedCategories, and
         * rebinds only that row.
         */
        public View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view's tag must be its ViewHolder, whose node is a
                // StockCategoryNode.
                TreeView.ViewHolder treeHolder = (TreeView.ViewHolder) view.getTag();
                StockCategoriesTreeActivity.StockCategoryNode node = (StockCategoriesTreeActivity.StockCategoryNode) treeHolder.node;
                node.selected = !node.selected;
                if( node.selected){
                    selectedCategories.add(node);
                } else {
                    selectedCategories.remove(node);
                }
                // The node's index in nodes is its adapter position, so only that row is redrawn.
                int index = nodes.indexOf(node);
                notifyItemChanged(index);
            }
        };

        public StoreCategoryAdapter(RecyclerView recyclerView, Listener<StockCategoriesTreeActivity.StockTreeItem> listener) {
            super(recyclerView, listener);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            StockCategoriesTreeActivity.StockCategoryNode node = (StockCategoriesTreeActivity.StockCategoryNode) nodes.get(position);

            // Rows for creating a category or a stock item get an extra left icon.
            if( node.item != null && (node.item.createCategory || node.item.createStock)) {
                TextView ico = holder.itemView.findViewById(R.id.text);
                AppUtils.setLeftDrawable(ico, R.drawable.ic_event_add_service);
            }

            TextView ico = holder.itemView.findViewById(R.id.text);
            // The right icon reflects node.selected on every bind, so recycled rows show the
            // current state.
            AppUtils.setRightDrawable(ico, node.selected ? R.drawable.ic_apply_tree : R.drawable.ic_apply_tree_unselected);

            super.onBindViewHolder(holder, position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each holder is wired to itemClickListener, so a tap on any row goes through the
            // toggle logic above.
            ViewHolder holder =  new ViewHolder<>(createItemView(parent, viewType), recyclerView, itemClickListener);
            holder.itemView.findViewById(R.id.selected).setVisibility(View.VISIBLE);

            TextView text = holder.itemView.findViewById(R.id.text);
            // Sets an 8dp gap between the text and its icons, and full width so the check icon
            // sits at the right edge; padding is 16dp on the top, right and bottom, with none on
            // the left.
            text.setCompoundDrawablePadding((int) AppUtils.dpToPx(8, text.getContext()));
            text.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            int dp16 = (int) AppUtils.dpToPx(16, text.getContext());
            text.setPadding(0, dp16, dp16, dp16);

            return holder;
        }
    }
}
