/*
 * Lists stock brands for the user to toggle and returns the chosen set to the caller.
 * startBrandList passes the current selection under EXTRA_RESULT_BRAND, and onCreate reads it back
 * into selectedBrands before requesting the brand list, whose result goes to BrandListCallback
 * together with this activity. Tapping a row adds or removes that brand. The accept menu item
 * returns selectedBrands under the same key with RESULT_OK, while the home button finishes without
 * setting a result.
 */
package ru.dalvetix.screens.reports.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.report.stock.BrandListCallback;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

import ru.dalvetix.model.stock.StockBrand;

public class StockReportBrandListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * The same key carries the selection in and the result out, so the report screen reads the
     * result with this constant.
     */
    public static final String EXTRA_RESULT_BRAND = StockReportBrandListActivity.class.getName() + ".RESULT_BRAND";
    public ArrayList<StockBrand> brands;
    /**
     * This initial empty list is replaced in onCreate by the list from the launching intent.
     */
    public ArrayList<StockBrand> selectedBrands = new ArrayList<>();
    /**
     * Starts as an empty subscription, so onDestroy can unsubscribe even before the request is
     * made.
     */
    public Subscription loadRequest = Subscriptions.empty();
    public ListView listView;
    public View progressBar;
    public TextView emptyView;

    public BrandListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.store_details_brands_title));

        setContentView(R.layout.activity_category_list);

        logScreenStart();

        listView = findViewById(R.id.list_view);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.list_empty_view);

        adapter = new BrandListAdapter();

        selectedBrands = getIntent().getParcelableArrayListExtra(EXTRA_RESULT_BRAND);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        emptyView.setText(R.string.store_brand_empty_hint);

        // The subscription is kept so that onDestroy can cancel the brand request when the screen
        // goes away.
        loadRequest = RequestManager.getInstance().getStockBrands(null, true).subscribe(new BrandListCallback(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept_stock_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        loadRequest.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without a result, so the caller gets RESULT_CANCELED and the report screen
        // keeps its current brand filter.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.action_stock_accept) {
            Intent resultData = new Intent();
            resultData.putExtra(EXTRA_RESULT_BRAND, selectedBrands);
            setResult(RESULT_OK, resultData);
            finish();
        }
        // Returns true for every menu item, including ones not handled above.
        return true;
    }

    public static void startBrandList(Activity activity, ArrayList<StockBrand> selectedBrands, int requestCode){
        Intent intent = new Intent(activity, StockReportBrandListActivity.class);
        intent.putExtra(EXTRA_RESULT_BRAND, selectedBrands);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes adapter.brands; contains and remove compare brands using StockBrand
        // equality.
        StockBrand brand =  adapter.brands.get(position);

        if (selectedBrands.contains(brand)) {
            selectedBrands.remove(brand);
        } else {
            selectedBrands.add(brand);
        }
        // Rebinds the rows so their check icons reflect the new selection.
        adapter.notifyDataSetChanged();
    }

    public class BrandListAdapter extends BaseAdapter {
        /**
         * Empty until it is filled from outside this class; getCount reads its size directly.
         */
        public ArrayList<StockBrand> brands = new ArrayList<>();
        @Override
        public int getCount() {
            return brands.size();
        }

        @Override
        public Object getItem(int position) {
            return brands.get(position);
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

            ImageView icon = convertView.findViewById(R.id.disclosure);
            TextView text = convertView.findViewById(R.id.name);

            StockBrand brand = brands.get(position);

            // Membership in selectedBrands is checked on every bind, so recycled rows always show
            // the current state.
            icon.setImageResource(selectedBrands.contains(brand) ? R.drawable.ic_apply_tree : R.drawable.ic_apply_tree_unselected);

            text.setText(brand.name);
            // Clears any compound drawables on the name text in the inflated or recycled row.
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            return convertView;
        }
    }
}
