/*
 * Shows a read-only card for one stock item passed in the launch intent, with buttons for
 * replenish, write-off and sell, plus an edit menu action. Each button opens
 * StockOperationActivity with an operation type and its own request code. The edit action opens
 * StockDetailsActivity. Both results come back through onActivityResult. After a movement, the
 * card fetches the item again from the server, returns it to the caller, posts a
 * MovementsPlaceholder event and closes. After an edit, it redraws the card from the returned item
 * and sets a result, closing only when the item was removed. refreshViews reads the view fields,
 * so it may run only after onCreate has bound them.
 */
package ru.dalvetix.screens.stock.sockdetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import stock.movement.MovementsPlaceholder;
import app.util.AppUtils;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.screens.stock.stockops.StockOperationActivity;

/**
 * Предпросмотр карточки товара на складе
 */
public class StockItemCardActivity extends BaseActivity {

    /**
     * Request codes that tell onActivityResult which child screen answered: REQUEST_ACCEPT belongs
     * to the edit screen, and the other three to the movement types.
     */
    private static final int REQUEST_ACCEPT = 4384;
    private static final int REQUEST_INCOME = 4381;
    private static final int REQUEST_OUTCOME = 4382;
    private static final int REQUEST_OUTCOME_SELL= 4383;
    /**
     * Extra keys shared by the launch methods, extractStockItem and the result intents; the
     * removed flag is read from the edit screen's result and copied into this screen's own result.
     */
    private static final String EXTRA_STOCK_ITEM = "StockDetailsActivity.EXTRA_STOCK_ITEM";
    private static final String EXTRA_STOCK_ITEM_REMOVED = "StockDetailsActivity.EXTRA_STOCK_ITEM_REMOVED";
    /**
     * Item on display; the edit branch of onActivityResult replaces it, and isNew treats an id of
     * 0 as an item not yet on the server.
     */
    public StockItem stockItem;

    public TextView stockView;
    public TextView categoryView;
    public TextView brandView;
    public TextView articleView;
    public TextView remainsView;
    public TextView descriptionView;
    public TextView nameView;
    public TextView priceView;
    public Subscription disposable = Subscriptions.empty();
    public View replenishButton;
    public View writeOffButton;
    public View sellButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Without the extra, a blank StockItem is shown, so the card can open even when launch got
        // null.
        this.stockItem = intent.hasExtra(EXTRA_STOCK_ITEM) ? (StockItem) intent.getParcelableExtra(EXTRA_STOCK_ITEM): new StockItem();

        // refreshViews applies the same fallback later through getActionBar, so the title stays
        // consistent after edits.
        final String title = TextUtils.isEmpty(stockItem.name) ? getString(R.string.store_stock_item_header): stockItem.name;
        setActionBarTitle(title);
        setContentView(R.layout.activity_stock_card);
        this.articleView = findView(R.id.stock_details_article);
        this.categoryView = findView(R.id.stock_details_category);
        this.stockView = findView(R.id.stock_details_stock);
        this.remainsView = findView(R.id.stock_details_remains);
        this.nameView = findView(R.id.stock_details_name);
        this.brandView = findView(R.id.stock_details_brand);
        this.descriptionView = findView(R.id.stock_details_description);
        this.priceView = findView(R.id.stock_details_price);
        replenishButton = findView(R.id.stock_replenish);
        this.sellButton = findView(R.id.stock_sell);
        this.writeOffButton = findView(R.id.stock_write_off);

        // Movement buttons are hidden while the id is 0, because StockOperationActivity posts the
        // movement against stockItem.id.
        writeOffButton.setVisibility(isNew() ? View.GONE: View.VISIBLE);
        sellButton.setVisibility(isNew() ? View.GONE: View.VISIBLE);
        replenishButton.setVisibility(isNew() ? View.GONE: View.VISIBLE);

        // One listener serves all three buttons and picks the operation and request code by view
        // id; any other id falls to income, which in practice is the replenish button.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MovementItem.OperationType type;
                int requestType;
                switch (v.getId()) {
                    case R.id.stock_write_off:
                        type = MovementItem.OperationType.outcome;
                        requestType = REQUEST_OUTCOME;
                        break;
                    case R.id.stock_sell:
                        type = MovementItem.OperationType.outcome_sell;
                        requestType = REQUEST_OUTCOME_SELL;
                        break;
                    default:
                        type = MovementItem.OperationType.income;
                        requestType = REQUEST_INCOME;
                }
                // The request code chosen above comes back in onActivityResult and selects the
                // refetch branch there.
                StockOperationActivity.launch(StockItemCardActivity.this, stockItem,
                        type, requestType);
                }
        };
        writeOffButton.setOnClickListener(clickListener);
        sellButton.setOnClickListener(clickListener);
        replenishButton.setOnClickListener(clickListener);


        // Runs last, because refreshViews writes into every view field bound above.
        refreshViews();
    }

    public final boolean isNew() {
        return stockItem.id == 0;
    }

    /**
     * Обновить экран, например после редактирования
     */
    public final void refreshViews() {
        // Each optional field is set to an empty string rather than skipped, so no text from a
        // previous item survives a redraw after editing.
        stockView.setText(stockItem.stock_name);
        categoryView.setText(stockItem.stock_item_category_name);
        // The brand shows only when both the id is non-zero and the name is non-empty; an id of 0
        // with any name leaves the field blank.
        if(stockItem.stock_item_brand_id != 0 &&
           !TextUtils.isEmpty(stockItem.stock_item_brand_name)) {
            brandView.setText(stockItem.stock_item_brand_name);
        } else {
            brandView.setText("");
        }
        if (!TextUtils.isEmpty(stockItem.vendor_code)) {
            articleView.setText(stockItem.vendor_code);
        } else {
            articleView.setText("");
        }

        // Quantity followed by the unit name in brackets, for example 5 and a unit named kg give
        // "5 (kg)".
        remainsView.setText(Integer.toString(stockItem.quantity) + " (" +
                StockItem.getUnitName(this, stockItem.unit) + ")");
        if (!TextUtils.isEmpty(stockItem.description)) {
            descriptionView.setText(stockItem.description);
        } else {
            descriptionView.setText("");
        }
        nameView.setText(stockItem.name);
        getActionBar().setTitle(!TextUtils.isEmpty(stockItem.name) ? stockItem.name: getString(R.string.store_stock_item_header));
        // Price is kept in kopecks and shifted two places for display, so 12345 is formatted as
        // 123.45.
        priceView.setText(getString(R.string.stock_movement_price_update_header) + ": " + AppUtils.formatPrice(stockItem.price.movePointLeft(2)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from one of the three movement request codes triggers the refetch. On
        // success the fresh item becomes this screen's result, the event is posted and the card
        // closes. On failure nothing happens and the card stays open with the old data.
        if (resultCode == Activity.RESULT_OK &&
           (requestCode == REQUEST_INCOME ||
            requestCode == REQUEST_OUTCOME ||
            requestCode == REQUEST_OUTCOME_SELL)) {
            // обновить информацию по позиции на складе после добавления операции
            RequestManager.getInstance().getStockItem(stockItem.id, new Callback() {
                @Override
                public void success(Object result, Response response) {
                    final Intent intent = new Intent();
                    // Callers read this value back through extractStockItem.
                    intent.putExtra(EXTRA_STOCK_ITEM, (StockItem) result);
                    setResult(RESULT_OK, intent);
                    de.greenrobot.event.EventBus.getDefault().post(new MovementsPlaceholder());
                    finish();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });

        }
        // On an OK result from the edit screen, the returned item replaces the shown one and is
        // put into the result. If the removed flag is present, the flag is passed on, the event is
        // posted and the card closes. Otherwise the card stays open showing the updated item, with
        // the result already set.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ACCEPT) {
            // обновить информацию по позиции на складе после редактирования

            this.stockItem = StockDetailsActivity.getStockItem(data);
            refreshViews();
            final Intent intent = new Intent();
            intent.putExtra(EXTRA_STOCK_ITEM, stockItem);
            if (data.hasExtra(EXTRA_STOCK_ITEM_REMOVED)) {
                intent.putExtra(EXTRA_STOCK_ITEM_REMOVED, true);
                setResult(RESULT_OK, intent);
                de.greenrobot.event.EventBus.getDefault().post(new MovementsPlaceholder());

                finish();
            } else {
                setResult(RESULT_OK, intent);
            }
        }
        // The base class is called for every request code, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the item from this screen's result intent; it returns null when the extra is absent.
     */
    public static StockItem extractStockItem(Intent data) {
        return  (StockItem)data.getParcelableExtra(EXTRA_STOCK_ITEM);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.edit_stock_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Показать карточку позиции на складе
     */
    public static void launch(final Activity activity, final StockItem stockItem, final int requestCode) {
        final Intent intent = new Intent(activity, StockItemCardActivity.class);
        if (stockItem != null) {
            intent.putExtra(EXTRA_STOCK_ITEM, stockItem);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Показать карточку позиции на складе из фрагмента
     */
    public static void launch(final Fragment fragment, final StockItem stockItem, final int requestCode) {
        final Intent intent = new Intent(fragment.getActivity(), StockItemCardActivity.class);
        if (stockItem != null) {
            intent.putExtra(EXTRA_STOCK_ITEM, stockItem);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroy() {
        disposable.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            // Opens the edit screen with REQUEST_ACCEPT, and the edit branch of onActivityResult
            // handles its answer.
            case R.id.action_stock_accept: {
                // редактирование позиции
                StockDetailsActivity.start(this, stockItem, REQUEST_ACCEPT);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
