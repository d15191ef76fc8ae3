/*
 * Loads every stock item through getStocks and hands the result to CategoryListCallback together
 * with this activity. When a category or a stock item is chosen, finishWithSelection returns it
 * with RESULT_OK under keys shared with StockReportStoreActivity. The home button finishes without
 * setting a result.
 */
package ru.dalvetix.screens.reports.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.report.stock.CategoryListCallback;
import app.util.AppUtils;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

public class StockReportCategoryActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public StockCategoriesTreeActivity.StockCategoryTreeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.filters));

        setContentView(R.layout.activity_stock_report_category);
        recyclerView = findViewById(R.id.container);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // adapter has no initializer, so on a newly created activity the request branch is the
        // path taken; the else branch only reattaches an adapter that is already set.
        if (adapter == null) {
            AppUtils.showProgress(false);
            RequestManager.getInstance().getStocks(null, true,"all").subscribe( new CategoryListCallback(this));
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Each extra is added only when its value is non-null, so a receiver must handle either one
     * being absent.
     */
    public static void finishWithSelection(StockReportCategoryActivity activity, @Nullable StockCategory category, @Nullable Stock stock){
        Intent intent = new Intent();
        if (category != null) intent.putExtra(EXTRA_CATEGORY, category);
        if (stock != null) intent.putExtra(EXTRA_STOCK, stock);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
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
     * Returns true for every menu item; only home has an effect.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }


    /**
     * These keys are aliases of StockReportStoreActivity's keys, so code that reads that screen's
     * result extras reads this screen's extras the same way.
     */
    public static final String EXTRA_CATEGORY = StockReportStoreActivity.EXTRA_CATEGORY;
    public static final String EXTRA_STOCK = StockReportStoreActivity.EXTRA_STOCK;


}
