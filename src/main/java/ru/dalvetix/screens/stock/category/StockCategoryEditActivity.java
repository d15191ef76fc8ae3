/*
 * Edits or creates a category within a stock. onCreate reads the stock and either an existing
 * category or a prefilled name from the intent extras. The Save menu item copies the typed name
 * into the category and sends it to the server, and the remove button asks the server to delete
 * it. Both network calls show a progress indicator and hand their outcome to callback objects that
 * receive this activity, so the result handling lives in those callbacks. Callers open the screen
 * through startWithName or startWithCategory; both always put the stock extra, whose id each
 * request needs.
 */
package ru.dalvetix.screens.stock.category;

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

import java.util.HashMap;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.api.callbacks.StockCategoryPurgeCallback;
import app.api.callbacks.StockCategorySaveCallback;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import stock.category.callback.StockCategoryDoneCallback;
import stock.category.callback.StockCategoryResultCallback;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockCategory;

public class StockCategoryEditActivity extends BaseActivity
{
    public static final String
            EXTRA_CATEGORY      = StockCategoryEditActivity.class.getName() + ".CATEGORY",
            EXTRA_CATEGORY_NAME = StockCategoryEditActivity.class.getName() + ".CATEGORY_NAME",
            EXTRA_STOCK_CATEGORY_RESULT     = StockCategoryEditActivity.class.getName() + ".STOCK_CATEGORY_RESULT",
            EXTRA_STOCK                     = StockCategoryEditActivity.class.getName() + ".STOCK";

    public TextView removeButton;
    public EditText nameField;

    /**
     * Either the parceled category from the intent or a fresh instance marked active; saveCategory
     * later decides create or update from its id.
     */
    public StockCategory category;

    public Stock stock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.consumption_category));
        logScreenStart();

        setContentView(R.layout.activity_category_edit);

        nameField    = findViewById(R.id.consumption_category_name);
        removeButton = findViewById(R.id.consumption_remove);

        removeButton.setText(R.string.consumption_remove_category);

        // The name extra fills the field first; if a category extra is also present, its name
        // overwrites this text below.
        if(getIntent().hasExtra(EXTRA_CATEGORY_NAME)) {
            nameField.setText(getIntent().getStringExtra(EXTRA_CATEGORY_NAME));
        }

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCategory(StockCategoryEditActivity.this);
            }
        });

        // Read here because saveCategory and deleteCategory both use stock.id, so every launch
        // must carry EXTRA_STOCK.
        stock = getIntent().getParcelableExtra(EXTRA_STOCK);

        if(getIntent().hasExtra(EXTRA_CATEGORY)) {
            category = getIntent().getParcelableExtra(EXTRA_CATEGORY);

            // The remove button is made visible only when editing an existing category; otherwise
            // it keeps the visibility set in the layout.
            removeButton.setVisibility(View.VISIBLE);
            nameField.setText(category.name);
        } else {
            category = new StockCategory();
            category.active = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_session, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId())
        {
            case R.id.action_save:
                // An empty name shows the hint string as a toast and sends no request, leaving the
                // category unchanged.
                if(TextUtils.isEmpty(nameField.getText())) {
                    AppUtils.showToast(this, R.string.consumption_category_name_hint);
                } else {
                    category.name = nameField.getText().toString();
                    saveCategory(StockCategoryEditActivity.this, category);
                }

                break;
            case android.R.id.home:
                finish();
                break;
        }

        // Both handled items still reach the superclass call, whatever the switch did.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the form parameters from the session key, name and active flag, and sends "true" or
     * "false" as text. The save callback wraps the result callback, which holds the activity, so
     * the server reply is handled there after the progress indicator is shown.
     */
    private static void saveCategory(final StockCategoryEditActivity activity, StockCategory category) {
        RequestManager manager = RequestManager.getInstance();
        int stockId = activity.stock.id;
        StockCategoryResultCallback callback = new StockCategoryResultCallback(activity);

        AppUtils.showProgress(false);

        SalonsAPI api = ApiProvider.getApi();
        HashMap<String, String> params = new HashMap<>();
        params.put("session_key", manager.getSessionKey());
        params.put("name", category.name);
        params.put("active", category.active ? "true" : "false");

        StockCategorySaveCallback saveCallback = new StockCategorySaveCallback(manager, callback);

        // an existing category is updated, a new one is created
        if(category.id > 0) {
            api.putStockCategory(stockId, category.id, params, saveCallback);
        } else {
            api.postStockCategory(stockId, params, saveCallback);
        }
    }

    /**
     * Reads the stock and category ids from the activity at click time. The purge callback also
     * receives categoryId alongside the done callback that holds the activity.
     */
    public static void deleteCategory(final StockCategoryEditActivity activity) {
        RequestManager manager = RequestManager.getInstance();
        int stockId = activity.stock.id;
        int categoryId = activity.category.id;
        StockCategoryDoneCallback callback = new StockCategoryDoneCallback(activity);

        AppUtils.showProgress(false);
        ApiProvider.getApi().deleteStockCategory(stockId, categoryId, manager.getSessionKey(),
                new StockCategoryPurgeCallback(manager, callback, categoryId));
    }

    /**
     * Opens the editor for a new category with the name field prefilled. No EXTRA_CATEGORY is put,
     * so onCreate builds a new active category and keeps the remove button hidden.
     */
    public static void startWithName(Activity activity, String categoryName, Stock stock, int request) {

        Intent intent = new Intent(activity, ru.dalvetix.screens.stock.category.StockCategoryEditActivity.class);
        intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
        intent.putExtra(EXTRA_STOCK, stock);
        activity.startActivityForResult(intent, request);
    }

    /**
     * With a null category no category extra is added, and the screen behaves like startWithName
     * with an empty name field.
     */
    public static void startWithCategory(Activity activity, StockCategory category, Stock stock, int request) {

        Intent intent = new Intent(activity, StockCategoryEditActivity.class);

        if(category != null) {
            intent.putExtra(EXTRA_CATEGORY, category);
        }

        intent.putExtra(EXTRA_STOCK, stock);
        activity.startActivityForResult(intent, request);
    }
}
