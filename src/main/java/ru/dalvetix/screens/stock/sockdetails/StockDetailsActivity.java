/*
 * Creates or edits a stock item and returns it to the caller as an activity result. onCreate takes
 * the item from the intent, or makes a new active one, and fills the form from it. The category,
 * brand and unit pickers write their choices straight into stockItem. The sell, write-off and
 * replenish buttons launch StockOperationActivity. When one of them succeeds, the item is fetched
 * again from the server and returned. The accept menu item validates the form in a fixed order,
 * copies it into stockItem, and either finishes without saving (an unchanged existing item) or
 * hands the item to RequestManager.saveStockItem with a StockItemCallback. Removal deletes the
 * item through the API and returns it with a removed flag.
 */
package ru.dalvetix.screens.stock.sockdetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.api.callbacks.RequestManager;
import app.api.callbacks.StockItemDeleteCallback;
import app.api.ApiProvider;
import app.salon.ui.BaseActivity;
import app.stock.details.callbacks.StockBrandsSubscriber;
import app.stock.details.callbacks.StockItemCallback;
import stock.movement.MovementsPlaceholder;
import app.util.AppUtils;
import app.input.filter.DecimalFilter;
import app.db.ActiveQuery;
import de.greenrobot.event.EventBus;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.screens.stock.brand.StockBrandListActivity;
import ru.dalvetix.screens.stock.stockops.StockOperationActivity;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;

/**
 * Класс активити детальной информации по (новой) позиции склада.
 * Активити содержит view информации о позиции.
 */
public class StockDetailsActivity extends BaseActivity {

    private static final String EXTRA_STOCK_ITEM = "StockDetailsActivity.EXTRA_STOCK_ITEM";
    /**
     * Set to true only in the result of a successful delete.
     */
    private static final String EXTRA_STOCK_ITEM_REMOVED = "StockDetailsActivity.EXTRA_STOCK_ITEM_REMOVED";
    public StockItem stockItem;
    public EditText articleEdit;
    public TextView categoryView;
    public EditText remainsEdit;
    public TextView unitView;
    public EditText priceEdit;
    public EditText nameEdit;
    public TextView brandView;
    public EditText descriptionEdit;
    public ScrollView scrollView;
    public View replenishButton;
    public View writeOffButton;
    public View sellButton;
    public View removeButton;

    /**
     * Recorded only for an existing item (id != 0); for a new item it stays 0 and is never
     * consulted, because the save check tests the id first.
     */
    public int originalHashCode;
    /**
     * Brand list used by the brand picker; while it is null, tapping the brand row starts a
     * request instead of opening the list.
     */
    public ArrayList<StockBrand> brands;
    /**
     * Holds the pending brands request so that onDestroy can unsubscribe it.
     */
    public Subscription subscription = Subscriptions.empty();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String actionBarTitle;
        // Without the extra, a new active StockItem is created and the title switches to the add
        // header.
        if (intent.hasExtra(EXTRA_STOCK_ITEM)) {
            stockItem = intent.getParcelableExtra(EXTRA_STOCK_ITEM);
            actionBarTitle = stockItem.name;
        } else {
            stockItem = new StockItem();
            stockItem.active = true;
            actionBarTitle = getString(R.string.store_add_header);
        }
        setActionBarTitle(actionBarTitle);
        if (stockItem.id != 0)
            originalHashCode = stockItem.hashCode();
        setContentView(R.layout.activity_stock_details);
        findViews();
        initClickListeners();

        // Only an existing item can be removed, so the remove button is shown only when the id is
        // non-zero.
        removeButton.setVisibility(stockItem.id != 0 ? View.VISIBLE : View.GONE);

        priceEdit.setVisibility(View.VISIBLE);

        findView(R.id.stock_details_price_header).setVisibility(View.VISIBLE);
        findView(R.id.stock_details_price_footer).setVisibility(View.VISIBLE);


        // отображение цены
        priceEdit.setFilters(new InputFilter[]{new DecimalFilter(2)});

        // открываем диалог выбора склада и категории
        categoryView.setOnClickListener(view -> StockCategoriesTreeActivity.start(this, stockItem.stock_id,
                stockItem.stock_item_category_id, 5384));

        // открываем диалог выбора бренда
        brandView.setOnClickListener(view -> {
            // With cached brands the list activity opens at once with request code 9358. Otherwise
            // a progress indicator is shown and the brand request is handed to
            // StockBrandsSubscriber, and the brand list does not open on this tap.
            if (brands != null)
                StockBrandListActivity.start(this, brands, 9358);
            else {
                AppUtils.showProgress(false);
                subscription = RequestManager.getInstance()
                        .getStockBrands(true, null)
                        .subscribe(new StockBrandsSubscriber(this));
            }
        });

        // установка единиц измерения
        unitView.setOnClickListener(view -> {
            // The labels are built in the order of Unit.values(), so the index `which` picked in
            // the dialog maps straight back to an enum constant.
            String[] items = new String[StockItem.Unit.values().length];
            for (int i = 0; i < StockItem.Unit.values().length; i++) {
                items[i] = StockItem.getUnitName(this, StockItem.Unit.values()[i]);
            }

            // Passing -1 preselects no entry. A choice is applied to stockItem as soon as it is
            // tapped; both dialog buttons only dismiss, so Cancel does not undo it.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.store_details_unit)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.alert_dialog_ok, null)
                    .setSingleChoiceItems(items, -1, (dialog, which) -> {
                        stockItem.unit = StockItem.Unit.values()[which];
                        unitView.setText(stockItem.getUnitLabel(this));
                    }).show();
        });

        // установка категории выбранной позиции
        if (stockItem.stock_item_category_id != 0 && stockItem.stock_id != 0) {
            StringBuilder categoryName = new StringBuilder().append(stockItem.stock_name);
            categoryName.append(", ");
            categoryName.append(stockItem.stock_item_category_name);
            categoryView.setText(categoryName);
        }
        // установка бренда выбранной позиции
        if (stockItem.stock_item_brand_id != 0 && !TextUtils.isEmpty(stockItem.stock_item_brand_name))
            brandView.setText(stockItem.stock_item_brand_name);
        // установка артикула выбранной позиции
        articleEdit.setText(stockItem.vendor_code);
        // The remains field and its header are visible only for a new item; an existing item's
        // quantity changes through the operation buttons instead.
        remainsEdit.setVisibility(stockItem.id == 0 ? View.VISIBLE : View.GONE);
        findView(R.id.remains_header).setVisibility(stockItem.id != 0 ? View.GONE : View.VISIBLE);
        // A zero quantity is shown as an empty field rather than "0".
        if (stockItem.quantity != 0) {
            remainsEdit.setText(Integer.toString(stockItem.quantity));
        } else {
            remainsEdit.setText("");
        }

        // установка описания выбранной позиции
        if (!TextUtils.isEmpty(stockItem.description)) {
            descriptionEdit.setText(stockItem.description);
        } else {
            descriptionEdit.setText("");
        }

        // проверяем единицы измерения

        if (stockItem.unit != null) {
            unitView.setText(stockItem.getUnitLabel(this));
        }

        // устанавливаем цену
        if (stockItem.price != null && !stockItem.price.equals(BigDecimal.ZERO)) {
            priceEdit.setText(stockItem.price.movePointLeft(2).toString());
        } else {
            priceEdit.setText("");
        }

        // имя позиции
        nameEdit.setText(stockItem.name);
    }

    private void findViews() {
        articleEdit = findView(R.id.stock_details_article);
        categoryView = findView(R.id.stock_details_category);
        remainsEdit = findView(R.id.stock_details_remains);
        unitView = findView(R.id.stock_details_units);
        priceEdit = findView(R.id.stock_details_price);
        nameEdit = findView(R.id.stock_details_name);
        brandView = findView(R.id.stock_details_brand);
        descriptionEdit = findView(R.id.stock_details_description);
        scrollView = findView(R.id.scroll);
        replenishButton = findView(R.id.stock_replenish);
        sellButton = findView(R.id.stock_sell);
        writeOffButton = findView(R.id.stock_write_off);
        removeButton = findView(R.id.remove);
    }

    private void initClickListeners() {
        // One listener serves all four buttons and dispatches on the view id. Each operation uses
        // its own request code (4381 replenish, 4382 write-off, 4383 sell), which onActivityResult
        // matches.
        View.OnClickListener operationClickListener = view -> {
            switch (view.getId()) {
                case R.id.stock_sell: {
                    StockOperationActivity.launch(this, stockItem, MovementItem
                            .OperationType.outcome_sell, 4383);
                }
                break;
                case R.id.stock_write_off:
                    StockOperationActivity.launch(this, stockItem, MovementItem
                            .OperationType.outcome, 4382);
                    break;
                case R.id.remove:
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.store_stock_item_remove)
                            .setMessage(R.string.store_stock_item_remove_message)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The item is marked inactive before the delete request is
                                    // sent, so the item carried in the success result has active
                                    // set to false.
                                    stockItem.active = false;
                                    RequestManager requestManager = RequestManager.getInstance();
                                    int stockItemId = stockItem.id;
                                    // On success the caller receives the item plus
                                    // EXTRA_STOCK_ITEM_REMOVED, a MovementsPlaceholder event is
                                    // posted on the default EventBus, and the screen closes.
                                    Callback<Object> deleteCallback = new Callback<Object>() {
                                        @Override
                                        public void success(Object result, Response response) {
                                            setResult(RESULT_OK, new Intent().putExtra
                                                    (EXTRA_STOCK_ITEM, stockItem)
                                                    .putExtra(EXTRA_STOCK_ITEM_REMOVED, true));
                                            EventBus.getDefault().post(new MovementsPlaceholder());
                                            finish();
                                        }

                                        @Override
                                        public void failure(RetrofitError retrofitError) {

                                        }
                                    };
                                    SalonsAPI api = ApiProvider.getApi();
                                    AppUtils.showProgress(false);
                                    // The delete goes through StockItemDeleteCallback, which is
                                    // built with the request manager, the item id and
                                    // deleteCallback.
                                    StockItemDeleteCallback callback =
                                            new StockItemDeleteCallback(requestManager, stockItemId, deleteCallback);
                                    api.deleteStockItem(stockItemId, requestManager.getSessionKey(), callback);
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                    break;
                // The only button left for this branch is replenish, which launches an income
                // operation.
                default: {
                    // пополнение
                    StockOperationActivity.launch(this, stockItem, MovementItem
                            .OperationType.income, 4381);
                }
                break;
            }
        };

        writeOffButton.setOnClickListener(operationClickListener);
        sellButton.setOnClickListener(operationClickListener);
        replenishButton.setOnClickListener(operationClickListener);
        removeButton.setOnClickListener(operationClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful operation, the item is fetched again by id so that the caller gets
        // the server's current state.
        if (resultCode == RESULT_OK
                && (requestCode == 4381 || requestCode == 4382 || requestCode == 4383)) {
            RequestManager.getInstance().getStockItem(stockItem.id, new Callback<StockItem>() {
                @Override
                public void success(StockItem stockItem, retrofit.client.Response response) {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_STOCK_ITEM, stockItem));
                    EventBus.getDefault().post(new MovementsPlaceholder());
                    finish();
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        }

        // Result of the stock and category picker. Either extra may be missing, and only the parts
        // that are present overwrite stockItem.
        if (requestCode == 5384 && resultCode == RESULT_OK) {
            ActiveQuery.from(StockCategory.class).where("Active=? ORDER BY StockId", true).execute();
            StockCategory category = data.hasExtra(StockCategoriesTreeActivity.EXTRA_RESULT_BRAND) ?
                    (StockCategory) data.getParcelableExtra(StockCategoriesTreeActivity.EXTRA_RESULT_BRAND) : null;
            Stock stock = data.hasExtra(StockCategoriesTreeActivity.EXTRA_RESULT_STOCK) ?
                    (Stock) data.getParcelableExtra(StockCategoriesTreeActivity.EXTRA_RESULT_STOCK) : null;


            StringBuilder name = new StringBuilder();
            if (stock != null) {
                stockItem.stock_id = stock.id;
                stockItem.stock_name = stock.name;
                name.append(stock.name);
            }
            if (category != null) {
                stockItem.stock_item_category_id = category.id;
                stockItem.stock_item_category_name = category.name;
                // The comma is added only when a stock name came first: a stock "A" and a category
                // "B" give "A, B", and a category alone gives just "B".
                if (name.length() > 0)
                    name.append(", ");
                name.append(category.name);
            }

            categoryView.setText(name);
        }

        // Result of the brand list; a missing brand extra leaves the current brand unchanged.
        if (requestCode == 9358 && resultCode == RESULT_OK) {
            StockBrand brand = data.hasExtra(StockBrandListActivity.RESULT_BRAND_EXTRA) ?
                    (StockBrand) data.getParcelableExtra(StockBrandListActivity.RESULT_BRAND_EXTRA) : null;
            if (brand != null) {
                stockItem.stock_item_brand_id = brand.id;
                stockItem.stock_item_brand_name = brand.name;
                brandView.setText(brand.name);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Checks run in a fixed order, and the first failure marks its field and returns true
        // without saving.
        if (item.getItemId() == R.id.action_stock_accept) {
            // проверки
            // 1 name
            if (nameEdit.getText().length() == 0) {
                showError(nameEdit, null);
                return true;
            }
            // 2 name length
            if (nameEdit.getText().length() < 3) {
                showError(nameEdit, getString(R.string.store_details_name_length_message));
                return true;
            }
            // 3 category
            if (stockItem.stock_item_category_id > 0) {
                // 4 on create = remains
                if (remainsEdit.getText().length() == 0 && stockItem.id == 0) {
                    showError(remainsEdit, null);
                    return true;
                }
            } else {
                showError(categoryView, null);
                return true;
            }
            // 5 units
            if (stockItem.unit == null) {
                showError(unitView, null);
                return true;
            }
            // 6 price
            if (priceEdit.getText().length() == 0) {
                showError(priceEdit, null);
                return true;
            }
            // 7 stock
            if (stockItem.stock_id == 0) {
                showError(categoryView, null);
                return true;
            }
            // 8 brand
            if (stockItem.stock_item_brand_id == 0) {
                showError(brandView, null);
                return true;
            }
            stockItem.name = nameEdit.getText().toString();
            stockItem.vendor_code = articleEdit.getText().toString();
            stockItem.description = descriptionEdit.getText().toString();
            // For an existing item the hidden field still holds the loaded quantity, or is empty
            // when it was 0, so this leaves the quantity as it was.
            if (remainsEdit.length() > 0) {
                stockItem.quantity = Integer.parseInt(remainsEdit.getText().toString());
            }
            // The entered price is stored shifted two places right, so "12.5" becomes 1250.
            stockItem.price = AppUtils.parseAmount(priceEdit.getText().toString(), BigDecimal
                    .ZERO).movePointRight(2);
            // существующая позиция не изменилась - сохранять нечего
            if (stockItem.id != 0 && originalHashCode == stockItem.hashCode()) {
                finish();
                return true;
            }

            // The request is left to StockItemCallback, which is given this activity; the screen
            // stays open here.
            RequestManager.getInstance().saveStockItem(stockItem, new StockItemCallback(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept_stock_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Nullable
    public static StockItem getStockItem(Intent data) {
        // Returns null when the result carries no item.
        return data.getParcelableExtra(EXTRA_STOCK_ITEM);
    }

    /**
     * Both start overloads leave out a null item, so onCreate opens the screen in create mode.
     */
    public static void start(Activity activity, @Nullable StockItem stockItem, int requestCode) {
        Intent intent = new Intent(activity, StockDetailsActivity.class);
        if (stockItem != null) {
            intent.putExtra(EXTRA_STOCK_ITEM, stockItem);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Fragment fragment, @Nullable StockItem stockItem, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), StockDetailsActivity.class);
        if (stockItem != null) {
            intent.putExtra(EXTRA_STOCK_ITEM, stockItem);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public final void showError(TextView view, @Nullable String errorMessage) {
        // An empty or null message falls back to the generic empty-field text.
        view.setError(TextUtils.isEmpty(errorMessage) ? getString(R.string.login_toast_text_empty) : errorMessage);
        // Scrolls to the view's Y position within its parent, shows the error for 2000 ms, then
        // clears it and focuses the view.
        scrollView.smoothScrollTo(0, (int) view.getY());
        view.postDelayed(() -> view.setError(null), 2000L);
        view.requestFocus();
    }

    @Override
    public void onDestroy() {
        // subscription starts as Subscriptions.empty(), so there is always a registration to
        // cancel, even if no brands request was made.
        subscription.unsubscribe();
        super.onDestroy();
    }
}
