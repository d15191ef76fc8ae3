/*
 * Lets the user pick one brand from a list passed in by the caller, with an extra row at the end
 * for a custom brand. The picked brand, or null for the custom row, is returned under
 * RESULT_BRAND_EXTRA and the screen closes. The list comes only from BRAND_EXTRA and is never
 * fetched here. showCreateItem starts true and controls the custom row, the disclosure arrows and
 * the visibility of the list. It is cleared, never set again, on the first connection state
 * change.
 */
package ru.dalvetix.screens.stock.brand;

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

import app.connection.ConnectionManager;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import ru.dalvetix.model.stock.StockBrand;

public class StockBrandListSelectionActivity extends BaseActivity
        implements AdapterView.OnItemClickListener
{
    ////////// Inner class /////////////////////////////////////////////////////////////////////////

    public class BrandSelectionAdapter extends BaseAdapter
    {
        ////////// Public methods //////////////////////////////////////////////////////////////////

        @Override
        public int getCount()
        {
            // With 3 brands and the create row shown, there are 4 rows, and row 3 is the custom
            // row.
            return items.size() + (showCreateItem ? 1 : 0);
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (convertView == null)
            {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_category, parent, false);
            }

            View disclosure = view.findViewById(R.id.disclosure);
            disclosure.setVisibility(showCreateItem ? View.VISIBLE : View.GONE);

            TextView name = view.findViewById(R.id.name);
            // The custom row is the one just past the last brand. It gets an add icon with 8 dp of
            // padding.
            if (showCreateItem && position == items.size())
            {
                getLayoutInflater().inflate(R.layout.list_item_category, listView, false);
                name.setText(R.string.store_details_brand_create_custom);
                AppUtils.setLeftDrawable(name, R.drawable.ic_event_add_service);
                name.setCompoundDrawablePadding(
                        (int) AppUtils.dpToPx(8.0f, StockBrandListSelectionActivity.this));
            }
            else
            {
                // Clears any icon left on a reused view from the custom row.
                name.setText(items.get(position).name);
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            return view;
        }

        ////////// Members /////////////////////////////////////////////////////////////////////////

        public ArrayList<StockBrand> items = new ArrayList<>();
    }

    ////////// Implements Activity methods /////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.store_details_brands_title));
        setContentView(R.layout.activity_category_list);
        logScreenStart();
        listView = findViewById(R.id.list_view);
        progressBar = findViewById(com.facebook.R.id.progress_bar);
        emptyView = findViewById(R.id.list_empty_view);
        adapter = new BrandSelectionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Without BRAND_EXTRA the adapter stays empty, and the progress, list and empty views keep
        // their layout states.
        brands = getIntent().getParcelableArrayListExtra(BRAND_EXTRA);
        if (brands != null)
        {
            adapter.items.clear();
            adapter.items.addAll(brands);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            // While the custom row is shown the list stays visible even with no brands, since that
            // row is still there to tap.
            listView.setVisibility(
                    brands.isEmpty() && !showCreateItem ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(
                    brands.isEmpty() && !showCreateItem ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStateChanged(ConnectionManager.ConnectionState state)
    {
        super.onStateChanged(state);
        // The first connection change drops the custom row and recomputes visibility. For example,
        // with no brands, getCount falls to 0 and the empty hint replaces the list.
        if (showCreateItem)
        {
            showCreateItem = !showCreateItem;
            listView.setVisibility(adapter.getCount() == 0 && !showCreateItem
                    ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(adapter.getCount() == 0 && !showCreateItem
                    ? View.VISIBLE : View.GONE);
            invalidateOptionsMenu();
            adapter.notifyDataSetChanged();
        }
        invalidateOptionsMenu();
    }

    ////////// Implements AdapterView.OnItemClickListener methods //////////////////////////////////

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Without the custom row, each position is a brand index.
        if (!showCreateItem)
        {
            Intent data = new Intent();
            data.putExtra(RESULT_BRAND_EXTRA, adapter.items.get(position));
            setResult(RESULT_OK, data);
        }
        else
        {
            // Any position at or past the brand count is the custom row, so a null brand is
            // returned.
            StockBrand category = position >= adapter.items.size()
                    ? null : adapter.items.get(position);
            Intent data = new Intent();
            data.putExtra(RESULT_BRAND_EXTRA, category);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    ////////// Static fields ///////////////////////////////////////////////////////////////////////

    public static final String RESULT_BRAND_EXTRA =
            StockBrandListSelectionActivity.class.getName() + ".RESULT_BRAND";

    public static final String BRAND_EXTRA =
            StockBrandListSelectionActivity.class.getName() + ".BRAND";

    ////////// Static methods //////////////////////////////////////////////////////////////////////

    public static void start(
            Activity act,
            ArrayList<StockBrand> initialBrands,
            int requestCode)
    {
        // A null list leaves BRAND_EXTRA unset, and the screen then opens with no brands.
        Intent intent = new Intent(act, StockBrandListSelectionActivity.class);
        if (initialBrands != null)
        {
            intent.putExtra(BRAND_EXTRA, initialBrands);
        }
        act.startActivityForResult(intent, requestCode);
    }

    ////////// Members /////////////////////////////////////////////////////////////////////////////

    public BrandSelectionAdapter adapter;
    public ArrayList<StockBrand> brands;
    public View emptyView;
    public ListView listView;
    public View progressBar;
    /**
     * Starts true, so the custom row is shown until the connection state changes.
     */
    public boolean showCreateItem = true;
}
