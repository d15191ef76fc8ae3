/*
 * Form for creating, renaming or deleting a stock. The stock comes from EXTRA_STOCK, in which case
 * the delete link is shown and the name is prefilled. Otherwise a new active Stock is created, and
 * EXTRA_STOCK_NAME can prefill the name field. The save menu action checks the name, then sends
 * either an update or a create request through the API with a StockCallback. The delete link calls
 * removeStock. The server replies go to callbacks built around this activity.
 */
package ru.dalvetix.screens.stock.stock;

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

import app.api.callbacks.RequestManager;
import app.api.callbacks.StockCallback;
import app.api.callbacks.StockDeleteCallback;
import app.api.ApiProvider;
import app.salon.ui.BaseActivity;
import app.stock.edit.callbacks.StockEditCallback;
import app.stock.edit.callbacks.StockEditDoneCallback;
import app.util.AppUtils;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.stock.Stock;

/**
 * Редактирование даных по складу
 */
public class StockEditActivity extends BaseActivity {

    /**
     * Extra keys are built from the class's canonical name, so they cannot clash with keys of
     * other screens.
     */
    public static final String EXTRA_STOCK = StockEditActivity.class.getCanonicalName() + ".EXTRA_STOCK";

    public Stock stock;
    // удаление склада
    public static void removeStock(StockEditActivity stockEditActivity) {
        RequestManager rm = RequestManager.getInstance();
        int idStock=stockEditActivity.stock.id;
        StockEditDoneCallback stockEditDoneCallback=new StockEditDoneCallback(stockEditActivity);

        SalonsAPI api = ApiProvider.getApi();
        AppUtils.showProgress(false);
        StockDeleteCallback callback = new StockDeleteCallback(rm, idStock, stockEditDoneCallback);
        final String sessionKey = rm.getSessionKey();
        api.deleteStock(idStock, sessionKey, callback);
    }

    public static final String EXTRA_STOCK_NAME = StockEditActivity.class.getCanonicalName() + ".EXTRA_STOCK_NAME";
    public TextView removeView;
    public EditText nameEdit;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.title_stock));

        logScreenStart();

        setContentView(R.layout.activity_stock_edit);

        nameEdit = findViewById(R.id.consumption_category_name);
        removeView = findViewById(R.id.consumption_remove);
        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeStock(StockEditActivity.this);
            }
        });
        // An existing stock makes the delete link visible and puts its name in the field.
        if (getIntent().hasExtra(EXTRA_STOCK)) {
            //переданный из вышестоящего интента
            this.stock = getIntent().getParcelableExtra(EXTRA_STOCK);
            removeView.setVisibility(View.VISIBLE);
            nameEdit.setText(stock.name);
        }
        else {
            // A new stock starts active, and this flag is sent as the "active" parameter on save.
            this.stock = new Stock();// создаем объект и делаем его активным.
            stock.active = true;
        }
        // Applied after the stock branch, so this name would win over the stock's own name; each
        // launch overload sets only one of the two extras.
        if (getIntent().hasExtra(EXTRA_STOCK_NAME)) {
            //переданный из вышестоящего интента
            final String newCategoryName = getIntent().getStringExtra(EXTRA_STOCK_NAME);//пришедшее наименование
            nameEdit.setText(newCategoryName);
        }
    }

    /**
     * Сохранить склад
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // возврат без сохранения
            case android.R.id.home: {
                finish();
                break;
            }
            // сохранить склад
            case R.id.action_save: {
                // если не задано имя - показать подсказку
                if (TextUtils.isEmpty(nameEdit.getText())) {
                    AppUtils.showToast(this, R.string.store_stock_name_hint);
                }
                else {
                    stock.name = nameEdit.getText().toString();
                    RequestManager rm = RequestManager.getInstance();
                    StockEditCallback stockEditCallback = new StockEditCallback(this);
                    SalonsAPI api = ApiProvider.getApi();
                    // Request body: the session key, the edited name, and active as the text
                    // "true" or "false".
                    HashMap<String, String> params = new HashMap<>();
                    params.put("session_key", rm.getSessionKey());
                    params.put("name", stock.name);
                    params.put("active", Boolean.toString(stock.active));
                    StockCallback callback = new StockCallback(rm, stockEditCallback);
                    // существующий склад обновляем, новый создаём
                    if (stock.id > 0) {
                        api.putStock(stock.id, params, callback);
                    } else {
                        api.postStock(params, callback);
                    }
                }
                break;
            }
        }
        // Both cases break rather than return, so the result always comes from the base class,
        // even after handling home or save.
        return super.onOptionsItemSelected(item);
    }

    public static void launch(final Activity activity, final Stock stock, final int requestCode) {
        final Intent intent = new Intent(activity, StockEditActivity.class);
        // A null stock adds no extra, so the screen opens in new-stock mode.
        if (stock != null) {
            intent.putExtra(EXTRA_STOCK, stock);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    public static void launch(final Activity activity, final String stockName, final int requestCode) {
        final Intent intent = new Intent(activity, StockEditActivity.class);
        intent.putExtra(EXTRA_STOCK_NAME, stockName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.edit_session, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
