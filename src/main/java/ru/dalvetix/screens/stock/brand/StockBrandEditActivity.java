/*
 * Edits a single stock brand name, or creates a new brand, and sends the change to the server. The
 * screen is started through startWithName or startWithBrand. Both put the list of names already in
 * use, which the save check reads. When a StockBrand extra is present, its name fills the field
 * and the remove button is shown. Otherwise a new active brand is prepared. Saving checks the
 * name, then does a PUT for an existing id or a POST for a new one. Removing sends a delete for
 * the current brand's id. Both requests go through callbacks that receive this activity.
 */
package ru.dalvetix.screens.stock.brand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.api.callbacks.StockBrandCallback;
import app.api.callbacks.StockCategoryDeleteCallback;
import app.api.ApiProvider;
import app.salon.ui.BaseActivity;
import app.stock.brand.StockBrandEditCallback;
import app.stock.brand.StockBrandDeleteCallback;
import app.util.AppUtils;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.stock.StockBrand;

public class StockBrandEditActivity extends BaseActivity
{
    ////////// Public methods //////////////////////////////////////////////////////////////////////

    /**
     * Sends request to delete stock brand.
     */
    public static void deleteBrand(StockBrandEditActivity activity)
    {
        // Needs brand to be set, which onCreate always does. The delete is keyed by the brand id
        // and the session key from RequestManager.
        RequestManager requestManager = RequestManager.getInstance();
        int id = activity.brand.id;
        StockBrandDeleteCallback callback = new StockBrandDeleteCallback(activity);
        // Shows progress before the request. StockBrandDeleteCallback is wrapped in a
        // StockCategoryDeleteCallback together with the request manager and id.
        AppUtils.showProgress(false);
        ApiProvider.getApi().deleteStockBrand(id, requestManager.getSessionKey(),
                new StockCategoryDeleteCallback(requestManager, callback, id));
    }

    ////////// Implements Activity methods /////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.store_details_brand_title));
        logScreenStart();
        setContentView(R.layout.activity_brand_edit);

        nameField = findViewById(R.id.consumption_category_name);
        removeButton = findViewById(R.id.consumption_remove);
        removeButton.setText(R.string.consumption_remove_category);

        // The preset name from startWithName is applied first. A brand passed through BRAND_EXTRA
        // overwrites it below.
        if (getIntent().hasExtra(BRAND_NAME_EXTRA))
        {
            nameField.setText(getIntent().getStringExtra(BRAND_NAME_EXTRA));
        }

        removeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteBrand(StockBrandEditActivity.this);
            }
        });

        // The names of loaded brands, used to reject duplicate names when saving.
        usedNames = getIntent().getStringArrayListExtra(USED_NAMES_EXTRA);

        if (getIntent().hasExtra(BRAND_EXTRA))
        {
            brand = getIntent().getParcelableExtra(BRAND_EXTRA);
            removeButton.setVisibility(View.VISIBLE);
            nameField.setText(brand.name);
        }
        else
        {
            // A new brand starts active. Its id is whatever StockBrand gives it, and the save
            // branch posts any id of zero or below.
            brand = new StockBrand();
            brand.active = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.edit_session, menu);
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
            case R.id.action_save:
            {
                // An empty name is refused with a hint toast.
                String newName = nameField.getText().toString();
                if (TextUtils.isEmpty(newName))
                {
                    AppUtils.showToast(this, R.string.store_details_brand_name_hint);
                }
                else if (newName.equals(brand.name) || !usedNames.contains(newName))
                {
                    brand.name = nameField.getText().toString();
                    RequestManager requestManager = RequestManager.getInstance();
                    StockBrandEditCallback callback = new StockBrandEditCallback(StockBrandEditActivity.this);
                    AppUtils.showProgress(false);
                    SalonsAPI api = ApiProvider.getApi();
                    // Form fields sent with both create and update: the session key, the name, and
                    // the active flag as "true" or "false".
                    HashMap<String, String> params = new HashMap<>();
                    params.put("session_key", requestManager.getSessionKey());
                    params.put("name", brand.name);
                    params.put("active", brand.active ? "true" : "false");
                    StockBrandCallback responseCallback = new StockBrandCallback(requestManager, callback);
                    int id = brand.id;
                    // A positive id updates the existing brand with a PUT. Any other id creates
                    // the brand with a POST.
                    if (id > 0)
                    {
                        api.putStockBrand(id, params, responseCallback);
                    }
                    else
                    {
                        api.postStockBrand(params, responseCallback);
                    }
                }
                else
                {
                    AppUtils.showToast(this, R.string.store_details_brand_name_exist);
                }
            }
        }
        // Menu clicks, including those handled above, are still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    ////////// Static fields ///////////////////////////////////////////////////////////////////////

    public static final String BRAND_EXTRA = StockBrandEditActivity.class.getName() + ".BRAND";

    public static final String BRAND_NAME_EXTRA =
            StockBrandEditActivity.class.getName() + ".BRAND_NAME";

    public static final String USED_NAMES_EXTRA =
            StockBrandEditActivity.class.getName() + ".USED_NAMES";

    ////////// Static methods //////////////////////////////////////////////////////////////////////

    public static void startWithName(Activity act, String brandName,
            ArrayList<String> usedNames, int requestCode)
    {
        Intent intent = new Intent(act, StockBrandEditActivity.class);
        intent.putExtra(BRAND_NAME_EXTRA, brandName);
        intent.putExtra(USED_NAMES_EXTRA, usedNames);
        act.startActivityForResult(intent, requestCode);
    }

    public static void startWithBrand(Activity act, StockBrand brand,
            ArrayList<String> usedNames, int requestCode)
    {
        Intent intent = new Intent(act, StockBrandEditActivity.class);
        // A null brand leaves BRAND_EXTRA unset, so onCreate treats the screen as creating a new
        // brand.
        if (brand != null)
        {
            intent.putExtra(BRAND_EXTRA, brand);
        }
        intent.putExtra(USED_NAMES_EXTRA, usedNames);
        act.startActivityForResult(intent, requestCode);
    }

    ////////// Members /////////////////////////////////////////////////////////////////////////////

    public TextView removeButton;
    public List<String> usedNames;
    public EditText nameField;
    public StockBrand brand;
}
