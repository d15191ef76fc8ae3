/*
 * Lists stock brands loaded from the server, and either returns the tapped brand or lets the user
 * manage the list in edit mode. In normal mode, a tap returns the brand and closes the screen.
 * Edit mode is switched from the menu, which is shown only while isOffline() holds. In edit mode,
 * row 0 becomes a create row that opens StockBrandListSelectionActivity. Its result then opens
 * StockBrandEditActivity, and other rows open the editor directly. A successful edit leaves edit
 * mode and reloads the list. The editMode flag is shared by the adapter, the click handler and the
 * visibility logic.
 */
package ru.dalvetix.screens.stock.brand;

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
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;

import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.salon.ui.BaseActivity;
import app.stock.brand.BrandNameExtractor;
import app.util.AppUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

import retrofit.RetrofitError;

import ru.dalvetix.model.stock.StockBrand;

public class StockBrandListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    ////////// Inner class /////////////////////////////////////////////////////////////////////////

    public class BrandListAdapter extends BaseAdapter
    {
        ////////// Public methods //////////////////////////////////////////////////////////////////

        @Override
        public int getCount()
        {
            // With 3 brands, normal mode shows 3 rows and edit mode shows 4.
            return items.size() + (editMode ? 1 : 0);
        }

        @Override
        public Object getItem(int position)
        {
            // Takes a brand index, not a row index, so callers in edit mode pass position - 1.
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (convertView == null)
            {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_category, parent, false);
            }

            View disclosure = view.findViewById(R.id.disclosure);
            disclosure.setVisibility(editMode ? View.VISIBLE : View.GONE);

            final TextView name = view.findViewById(R.id.name);

            // Row 0 in edit mode is the create row with an add icon and 8 dp of padding.
            if (editMode && position == 0)
            {
                getLayoutInflater().inflate(R.layout.list_item_category, listView, false);
                name.setText(R.string.store_details_brand_create_new);
                AppUtils.setLeftDrawable(name, R.drawable.ic_event_add_service);
                name.setCompoundDrawablePadding(
                        (int) AppUtils.dpToPx(8.0f, StockBrandListActivity.this));
            }
            else
            {
                // In edit mode row 2 shows items[1]. The drawable is cleared because a reused view
                // may still carry the create row's icon.
                name.setText(items.get(editMode ? position - 1 : position).name);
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
        adapter = new BrandListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView.setText(R.string.store_brand_empty_hint);
        // Brands to offer in the selection screen when the create row is tapped.
        initialBrands = getIntent().getParcelableArrayListExtra(BRAND_EXTRA);

        loadBrands();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Screens started with SELECTION_ONLY_EXTRA get no edit menu.
        if (!getIntent().hasExtra(SELECTION_ONLY_EXTRA))
        {
            getMenuInflater().inflate(R.menu.category_menu, menu);
            // Only the item that fits the current mode is shown, and neither is shown unless
            // isOffline() returns true.
            menu.findItem(R.id.action_edit_category_on).setVisible(!editMode && isOffline());
            menu.findItem(R.id.action_edit_category_off).setVisible(editMode && isOffline());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                break;
            }
            case R.id.action_edit_category_on:
            case R.id.action_edit_category_off:
            {
                toggleEditMode();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both results only arrive from actions taken in edit mode, so the toggle here takes the
        // screen back to normal mode before the list reloads.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK)
        {
            toggleEditMode();
            loadBrands();
        }
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK)
        {
            // The selection screen returns null for its custom row. In that case the editor opens
            // with no preset name.
            StockBrand brand =
                    data.hasExtra(StockBrandListSelectionActivity.RESULT_BRAND_EXTRA)
                            ? (StockBrand) data.getParcelableExtra(
                            StockBrandListSelectionActivity.RESULT_BRAND_EXTRA)
                            : null;
            StockBrandEditActivity.startWithName(this, brand != null
                            ? brand.name : null,
                    AppUtils.map(loadedBrands, BrandNameExtractor.instance), REQUEST_EDIT);
        }
    }

    @Override
    public void onDestroy()
    {
        // Stops the pending brand request so its callbacks do not touch the views of a destroyed
        // activity. The field starts as an empty subscription, so this call always has a target.
        subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onStateChanged(ConnectionManager.ConnectionState state)
    {
        super.onStateChanged(state);
        // Any connection change leaves edit mode and rebuilds the menu, whose items depend on
        // isOffline().
        if (editMode)
        {
            toggleEditMode();
        }
        invalidateOptionsMenu();
    }

    ////////// Implements AdapterView.OnItemClickListener methods //////////////////////////////////

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // In normal mode rows map one-to-one to brands, and the tapped brand is returned.
        if (!editMode)
        {
            Intent data = new Intent();
            data.putExtra(RESULT_BRAND_EXTRA, adapter.items.get(position));
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // In edit mode, row 0 starts the add flow and row N edits brand N - 1.
        if (position > 0)
        {
            StockBrandEditActivity.startWithBrand(this, (StockBrand) adapter.getItem(position - 1),
                    AppUtils.map(loadedBrands, BrandNameExtractor.instance), REQUEST_EDIT);
        }
        else
        {
            StockBrandListSelectionActivity.start(this, initialBrands, REQUEST_ADD);
        }
    }

    ////////// Public methods //////////////////////////////////////////////////////////////////////

    /**
     * Requests list of stock brands.
     */
    public final void loadBrands()
    {
        // Fetches the brands and subscribes for one result. The subscription is kept so onDestroy
        // can cancel it.
        subscription = RequestManager.getInstance().getStockBrands(null, Boolean.valueOf(true))
                .subscribe(new Subscriber()
                {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e)
                    {
                        AppUtils.hideProgress(false);
                        progressBar.setVisibility(View.GONE);
                        // Only RetrofitError failures are passed to RequestManager for handling.
                        // Other errors just hide the progress.
                        if (e instanceof RetrofitError)
                        {
                            RequestManager.getInstance().handleError(
                                    (RetrofitError) e, false);
                        }
                    }

                    @Override
                    public void onNext(Object response)
                    {
                        AppUtils.hideProgress(false);
                        // Keeps the full list for duplicate-name checks and replaces the adapter's
                        // items with it. A null response leaves the current list unchanged.
                        loadedBrands = (ArrayList<StockBrand>) response;
                        if (loadedBrands != null)
                        {
                            adapter.items.clear();
                            adapter.items.addAll(loadedBrands);
                            adapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                            // An empty list shows the empty hint only outside edit mode, because
                            // edit mode still has the create row to show.
                            listView.setVisibility(
                                    loadedBrands.isEmpty() && !editMode
                                            ? View.GONE : View.VISIBLE);
                            emptyView.setVisibility(
                                    loadedBrands.isEmpty() && !editMode
                                            ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

    /**
     * Toggles edit mode.
     */
    public final void toggleEditMode()
    {
        editMode = !editMode;
        // getCount already includes the create row after the flip, so zero means normal mode with
        // no brands, and only then is the empty hint shown.
        listView.setVisibility(adapter.getCount() == 0 && !editMode
                ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(adapter.getCount() == 0 && !editMode
                ? View.VISIBLE : View.GONE);
        // Rebuilds the menu so the other edit item shows, and redraws the rows so the create row
        // and disclosures appear or vanish.
        invalidateOptionsMenu();
        adapter.notifyDataSetChanged();
    }

    ////////// Static fields ///////////////////////////////////////////////////////////////////////

    public static final String BRAND_EXTRA = StockBrandListActivity.class.getName() +
            ".BRAND";

    public static final String SELECTION_ONLY_EXTRA =
            StockBrandListActivity.class.getName() + ".EXTRA_SELECTION_ONLY";

    public static final String RESULT_BRAND_EXTRA =
            StockBrandListActivity.class.getName() + ".RESULT_BRAND";

    ////////// Static methods //////////////////////////////////////////////////////////////////////

    public static void start(Activity act, ArrayList<StockBrand> initialBrands, int requestCode)
    {
        Intent intent = new Intent(act, StockBrandListActivity.class);
        if (initialBrands != null)
        {
            intent.putExtra(BRAND_EXTRA, initialBrands);
        }
        act.startActivityForResult(intent, requestCode);
    }

    ////////// Members /////////////////////////////////////////////////////////////////////////////

    private static final int REQUEST_ADD = 2;

    private static final int REQUEST_EDIT = 1;

    public BrandListAdapter adapter;

    public boolean editMode = false;

    public TextView emptyView;

    public ArrayList<StockBrand> initialBrands;

    public ListView listView;

    public ArrayList<StockBrand> loadedBrands;

    public View progressBar;

    public Subscription subscription = Subscriptions.empty();
}
