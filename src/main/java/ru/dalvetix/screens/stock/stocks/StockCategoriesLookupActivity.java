/*
 * Lets the user pick a category for one stock, or choose to create a custom one, and returns the
 * choice through setResult. start passes in the stock and the category names already in use.
 * onCreate loads every stock and finds the one whose name matches. It then either finishes at once
 * with just the stock, or fills the adapter via setCategories with the categories whose names are
 * not in use. While createEnabled is set, the adapter puts a create-custom row ahead of the
 * categories, and onItemClick maps row positions back to categories.
 */
package ru.dalvetix.screens.stock.stocks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import rx.Subscriber;

import retrofit.RetrofitError;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockCategory;

public class StockCategoriesLookupActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    /**
     * Backs the list view; while createEnabled is true, row positions are shifted by one against
     * categories because row 0 is the create row.
     */
    public class StockCategoryAdapter extends BaseAdapter {
        public ArrayList<StockCategory> categories = new ArrayList<>();

        @Override
        public int getCount() {
            // With createEnabled, 4 categories give 5 rows.
            return categories.size() + (createEnabled ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Indexes categories directly, with no shift for the create row, so callers pass the
            // category index, as onItemClick does with position - 1.
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
            }
            convertView.findViewById(R.id.disclosure).setVisibility(createEnabled ? View.VISIBLE : View.GONE);
            final TextView textView = convertView.findViewById(R.id.name);
            if (createEnabled && position == 0) {
                // The first row offers creating a custom category
                final View item = getLayoutInflater().inflate(R.layout.list_item_category, listView, false);
                textView.setText(R.string.store_details_create_category_custom);
                AppUtils.setLeftDrawable(textView, R.drawable.ic_event_add_service);
                textView.setCompoundDrawablePadding((int) AppUtils.dpToPx(8, StockCategoriesLookupActivity.this));
            } else {
                // Example: with createEnabled, row 3 shows categories.get(2).
                final StockCategory category = categories.get(createEnabled ? position - 1 : position);
                textView.setText(category.name);
                // Rows are reused, so the add icon a recycled create row may carry is cleared
                // here.
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return convertView;
        }
    }


    public ListView listView;

    public StockCategoryAdapter adapter;

    public boolean createEnabled = true;

    /**
     * Intent keys are built from StockLookupListActivity's class name; callers must use these
     * constants rather than their own strings.
     */
    public static final String EXTRA_STOCK = StockLookupListActivity.class.getName() + ".STOCK";
    public static final String EXTRA_USED_NAMES = StockLookupListActivity.class.getName() + ".USED_NAMES";
    public static final String EXTRA_RESULT_STOCK_CATEGORY = StockLookupListActivity.class.getName() + ".RESULT_STOCK_CATEGORY";
    public static final String EXTRA_RESULT_STOCK = StockLookupListActivity.class.getName() + ".RESULT_STOCK";


    public ArrayList<String> usedNames;
    public Stock stock;
    public View progressBar;
    public View emptyView;

    /**
     * Opens the picker for a result under requestCode; the chosen values come back in
     * EXTRA_RESULT_STOCK and EXTRA_RESULT_STOCK_CATEGORY.
     */
    public static void start(Activity activity, Stock stock, ArrayList<String> usedNames, int requestCode) {
        Intent intent = new Intent(activity, StockCategoriesLookupActivity.class);
        intent.putExtra(EXTRA_STOCK, stock);
        intent.putExtra(EXTRA_USED_NAMES, usedNames);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.store_details_create_category));
        setContentView(R.layout.activity_category_list);
        logScreenStart();
        listView = findViewById(R.id.list_view);
        progressBar = findViewById(com.facebook.R.id.progress_bar);
        emptyView = findViewById(R.id.list_empty_view);
        adapter = new StockCategoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        usedNames = getIntent().getStringArrayListExtra(EXTRA_USED_NAMES);
        stock = getIntent().getParcelableExtra(EXTRA_STOCK);
        AppUtils.showProgress(false);
        // Requests the full stock list with the "all" filter; the matching stock is then found by
        // name, not by id.
        RequestManager.getInstance().getStocks(Boolean.valueOf(true), null, "all").subscribe(new Subscriber() {
            @Override
            public void onNext(Object result) {
                List<Stock> stocks = (List<Stock>) result;
                AppUtils.hideProgress(false);
                // Skips the work if the activity is already finishing by the time the response
                // arrives.
                if (!isFinishing()) {
                    final Stock currentStock = AppUtils.findFirst(stocks, stock -> stock.name.equals(StockCategoriesLookupActivity.this.stock.name));
                    if (currentStock == null || currentStock.stock_item_categories == null || currentStock.stock_item_categories.isEmpty()) {
                        // Nothing to pick from: return the stock right away
                        final Intent resultIntent = new Intent();
                        resultIntent.putExtra(EXTRA_RESULT_STOCK, StockCategoriesLookupActivity.this.stock);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else {
                        // Drops categories whose name is in usedNames: categories A, B, C with
                        // usedNames [B] leave A and C, shown below the create row as 3 rows.
                        setCategories(StockCategoriesLookupActivity.this, AppUtils.filter(currentStock.stock_item_categories, category ->
                                AppUtils.findFirst(usedNames, s -> s.equals(category.name)) == null));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the screen stays open with the spinner hidden and no categories;
                // Retrofit errors are passed to RequestManager.handleError.
                AppUtils.hideProgress(false);
                progressBar.setVisibility(View.GONE);
                if (e instanceof RetrofitError)
                    RequestManager.getInstance().handleError((RetrofitError) e, false);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Replaces the adapter contents and refreshes; a null list is ignored. The empty view shows
     * only when the list is empty and createEnabled is false; otherwise the list stays visible
     * because it still has the create row.
     */
    public static void setCategories(StockCategoriesLookupActivity activity, List<StockCategory> list) {
        if (list != null) {
            StockCategoryAdapter adapter = activity.adapter;
            adapter.categories.clear();
            adapter.categories.addAll(list);
            adapter.notifyDataSetChanged();
            activity.progressBar.setVisibility(View.GONE);
            activity.listView.setVisibility(list.isEmpty() && !activity.createEnabled ? View.GONE : View.VISIBLE);
            activity.emptyView.setVisibility(list.isEmpty() && !activity.createEnabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Intent result = new Intent();
        // Row 0 is the create-custom row, so it returns only the stock; a tap on row 2 also
        // returns the name of categories.get(1).
        if (position > 0) {
            final StockCategory item = (StockCategory) adapter.getItem(position - 1);
            result.putExtra(EXTRA_RESULT_STOCK_CATEGORY, item.name);
        }
        result.putExtra(EXTRA_RESULT_STOCK, stock);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button just finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
