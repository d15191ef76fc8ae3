/*
 * Edits a single stock movement (a sale, a write-off or a replenishment) and returns it to the
 * caller as an activity result. start packs the stock item, the operation type as an enum ordinal
 * and an optional movement into the intent. onCreate unpacks them, fills the form and builds a
 * PriceQuantityEditor for the item. Prices are kept on the movement shifted two decimal places and
 * are shown with two decimals. submit validates the form and copies it into the movement; it sets
 * a result only when the movement was removed, is new, or changed since onCreate, and the date
 * picker reports back through onActivityResult.
 */
package ru.dalvetix.screens.stock.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.Date;

import app.salon.ui.BaseActivity;
import app.stock.session.movement.OperationConfirmListener;
import app.stock.session.movement.PriceQuantityEditor;
import app.util.AppUtils;
import app.input.filter.DecimalFilter;
import app.db.ActiveQuery;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.MovementItem.OperationType;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.screens.consumption.MonthPicker;

/**
 * Активити просмотра одного движения
 */
public class StockSessionOperationActivity extends BaseActivity {
    static final String EXTRA_STOCK_ITEM = "StockOperationActivity.EXTRA_STOCK_ITEM";
    static final String EXTRA_OPERATION = "StockOperationActivity.EXTRA_OPERATION";
    static final String EXTRA_MOVEMENT = "StockOperationActivity.EXTRA_MOVEMENT";
    static final String EXTRA_REMOVED = "StockOperationActivity.EXTRA_REMOVED";

    /**
     * May be null on entry; onCreate then tries to load it from the database by the movement's
     * stock_item_id.
     */
    public StockItem stockItem;
    public OperationType operationType;
    public MovementItem movement;
    public TextView customerView;
    public TextView descriptionView;
    public TextView priceView;
    public TextView quantityView;
    public TextView dateView;
    public Button removeButton;
    public PriceQuantityEditor stockPanel;

    /**
     * Hash of the movement taken right after it is read in onCreate; submit compares the edited
     * movement's hash against it to decide whether a result is returned.
     */
    public int originalHashCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1. имя в ActionBar
        stockItem = getIntent().getParcelableExtra(EXTRA_STOCK_ITEM);
        // The type travels as an ordinal; when the extra is missing, the default 0 selects the
        // first constant of OperationType.
        operationType = OperationType.values()[getIntent().getIntExtra(EXTRA_OPERATION, 0)];
        // Without EXTRA_MOVEMENT a fresh MovementItem is used, so the form starts empty and the
        // remove button is hidden further down.
        movement = getIntent().hasExtra(EXTRA_MOVEMENT) ? (MovementItem) getIntent().getParcelableExtra
                (EXTRA_MOVEMENT) : new MovementItem();
        originalHashCode = movement.hashCode();
        String stockOperationName;
        // Only sell and write-off have their own titles; every other type, income included, gets
        // the replenish title.
        switch (operationType) {
            case outcome_sell:
                stockOperationName = getString(R.string.store_details_sell);
                break;
            case outcome:
                stockOperationName = getString(R.string.store_details_write_off);
                break;
            default:
                stockOperationName = getString(R.string.store_details_replenish);
                break;
        }

        // The title falls back to the name stored on the movement when no stock item was passed
        // in.
        setActionBarTitle(stockOperationName + " " + (stockItem != null ? stockItem.name : movement.stock_item_name));
        // 2. view
        setContentView(R.layout.activity_stock_item_movement);
        removeButton = findView(R.id.remove);
        dateView = findViewById(R.id.movement_date);
        quantityView = findViewById(R.id.movement_number);
        priceView = findViewById(R.id.movement_price);
        descriptionView = findViewById(R.id.movement_description);
        customerView = findViewById(R.id.movement_customer);
        customerView.setVisibility(View.GONE);
        findViewById(R.id.movement_customer_header).setVisibility(View.GONE);
        priceView.setFilters(new InputFilter[]{new DecimalFilter(2)});

        // The date is shown only when no stock item was passed and the movement has no
        // calendar_event_id; its header is hidden in every case.
        dateView.setVisibility(stockItem == null && movement.calendar_event_id == 0 ? View
                .VISIBLE : View.GONE);
        if (stockItem == null) {
            dateView.setText(AppUtils.formatDate(movement.date));
            // The picker is opened with request code 3872, which onActivityResult matches to write
            // the chosen date back into the movement and the label.
            dateView.setOnClickListener(
                    view -> MonthPicker.start(
                            this,
                            movement.date,
                            3872
                    )
            );
        }
        findViewById(R.id.movement_date_header).setVisibility(View.GONE);

        if (getIntent().hasExtra(EXTRA_MOVEMENT)) {
            quantityView.setText(Integer.toString(movement.quantity));
            descriptionView.setText(movement.description);
            // total_price is held two places shifted, so a stored 12345 is shown as "123.45".
            priceView.setText(movement.total_price.movePointLeft(2).toString());
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }

        removeButton.setOnClickListener(view -> new AlertDialog.Builder(this)
                .setTitle(R.string.store_stock_movement_item_remove)
                .setMessage(R.string.store_stock_movement_item_remove_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new OperationConfirmListener
                        (StockSessionOperationActivity.this))
                .setNegativeButton(R.string.cancel, null)
                .show());

        if (stockItem != null) {
            // The boolean passed to the editor is true only for an income operation.
            stockPanel = new PriceQuantityEditor(findView(R.id.root), stockItem, operationType == OperationType.income ? true : false);
        } else {
            int stockItemId = movement.stock_item_id;
            stockItem = ActiveQuery.from(StockItem.class).where("StockItemId = ?", stockItemId).executeSingle();
            // If the stock item cannot be found, onCreate stops here and stockPanel stays null;
            // submit checks for null before using it.
            if (stockItem == null) return;
            stockPanel = new PriceQuantityEditor(findView(R.id.root), stockItem, operationType == OperationType.income ? true : false);
        }
    }

    @Nullable
    public static MovementItem getMovement(Intent intent) {
        // Returns null when the result intent carries no movement.
        return intent.getParcelableExtra(EXTRA_MOVEMENT);
    }

    /**
     * Both start overloads build the same intent. A null movement is left out, so onCreate treats
     * the screen as creating a new movement.
     */
    public static void start(Activity activity, StockItem stockItem, OperationType operationType, @Nullable
            MovementItem movement, int requestCode) {
        Intent intent = new Intent(activity, StockSessionOperationActivity.class);
        intent.putExtra(EXTRA_STOCK_ITEM, stockItem);
        intent.putExtra(EXTRA_OPERATION, operationType.ordinal());
        if (movement != null)
            intent.putExtra(EXTRA_MOVEMENT, movement);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Fragment fragment, StockItem stockItem, OperationType
            operationType, @Nullable MovementItem movement, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), StockSessionOperationActivity.class);
        intent.putExtra(EXTRA_STOCK_ITEM, stockItem);
        intent.putExtra(EXTRA_OPERATION, operationType.ordinal());
        if (movement != null)
            intent.putExtra(EXTRA_MOVEMENT, movement);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only on RESULT_OK. For 3872 it must carry MonthPicker.extraDate.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // выбор даты
            case 3872:
                movement.date = (Date) data.getSerializableExtra(MonthPicker.extraDate);
                dateView.setText(AppUtils.formatDate(movement.date));
                break;
        }
    }

    /**
     * Static entry point that runs submit on the given activity, passing the removed flag through.
     */
    public static void submitFromActivity(StockSessionOperationActivity stockSessionOperationActivity, boolean removed) {
        stockSessionOperationActivity.submit(removed);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept_stock_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_stock_accept) {
            submit(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void submit(boolean removed) {
        // Quantity must be non-empty; otherwise a toast is shown and nothing is saved or returned.
        if (quantityView.getText().length() == 0) {
            AppUtils.showToast(this, R.string.login_toast_text_empty);
            return;
        }
        // A lone '.' counts as an empty price.
        String price = ".".equals(priceView.getText().toString()) ? "" : priceView.getText().toString();
        // The price may be empty only for a write-off (outcome); sales and replenishments require
        // it.
        if (price.length() == 0 &&
                operationType != OperationType.outcome) {
            AppUtils.showToast(this, R.string.login_toast_text_empty);
            return;
        }

        // When the editor returns false, submit stops here. The lambda gives the editor a way to
        // run submit again with the same removed flag.
        if (stockPanel != null && !stockPanel.confirmPriceUpdate(() -> submit(removed)))
            return;

        if (stockItem != null) {
            // The movement's stock id and name are overwritten with those of the current stock
            // item.
            movement.stock_item_id = stockItem.id;
            movement.stock_item_name = stockItem.name;
        }
        movement.operation_type = operationType;
        movement.quantity = Integer.parseInt(quantityView.getText().toString());
        // An empty price, which only a write-off can reach, keeps the existing total_price.
        // Otherwise "123.45" becomes 12345.
        if (price.length() > 0)
            movement.total_price = new BigDecimal(price).movePointRight(2);
        movement.description = descriptionView.getText().toString();
        // A result is set only for a removal, a new movement (id 0), or a hash that differs from
        // originalHashCode. An unchanged existing movement finishes with no result, so the caller
        // receives the default cancelled code.
        if (removed || movement.id == 0 || originalHashCode != movement.hashCode()) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_MOVEMENT, movement);
            if (removed)
                intent.putExtra(EXTRA_REMOVED, true);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
