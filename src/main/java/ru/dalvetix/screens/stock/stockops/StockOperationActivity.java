/*
 * Form for one movement of a stock item: income, write-off (outcome) or sale (outcome_sell). The
 * operation type arrives as an enum ordinal and sets the title, whether the customer field is
 * shown, and the mode of PriceQuantityEditor. The date and the customer are picked in other
 * screens under request codes 3553 and 2824, and both answers arrive in onActivityResult. The
 * accept menu action runs submitOperation, which validates the form and posts the movement with an
 * OperationCallback that closes the screen on success.
 */
package ru.dalvetix.screens.stock.stockops;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.Date;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.stock.session.movement.PriceQuantityEditor;
import app.util.AppUtils;
import app.input.filter.DecimalFilter;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.screens.ContactActivity;
import ru.dalvetix.screens.consumption.MonthPicker;

/**
 * Операция по позиции на складе: поступление, списание или продажа
 */
public class StockOperationActivity extends BaseActivity {

    private static final String EXTRA_STOCK_ITEM = "StockOperationActivity.EXTRA_STOCK_ITEM";
    private static final String EXTRA_OPERATION  = "StockOperationActivity.EXTRA_OPERATION";
    public StockItem stockItem;
    /**
     * Decoded from the intent ordinal in setOperationFromIntent before anything else reads it.
     */
    public MovementItem.OperationType operationType;

    public TextView dateView;
    public TextView numberView;
    public  TextView priceView;
    public TextView descriptionView;
    public TextView customerView;
    /**
     * Defaults to the start of today; only the date picker result replaces it.
     */
    public Date date = AppUtils.startOfDay(new Date());

    /**
     * A value of 0 means no customer has been chosen; submitOperation refuses a sale while it is
     * 0.
     */
    public int contactProfileId;
    public String customerName;

    // контроль за полями цены/количества и их редактированием
    public PriceQuantityEditor formGuard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.stockItem = (StockItem) getIntent().getParcelableExtra(EXTRA_STOCK_ITEM);
        // Must run before the switch below, which reads operationType.
        setOperationFromIntent();

        // Income and any other value both get the replenish title.
        switch(operationType)
        {
            case outcome:
                setActionBarTitle(getString(R.string.store_details_write_off)); break;
            case outcome_sell:
                setActionBarTitle(getString(R.string.store_details_sell)); break;
            case income:
            default:
                setActionBarTitle(getString(R.string.store_details_replenish));
        }

        setContentView(R.layout.activity_stock_item_movement);

        this.dateView = findViewById(R.id.movement_date);
        this.numberView = findViewById(R.id.movement_number);
        this.priceView  = findViewById(R.id.movement_price);
        this.descriptionView = findViewById(R.id.movement_description);
        this.customerView= findViewById(R.id.movement_customer);
        // The price field gets a DecimalFilter with 2, matching the two decimal places that
        // submitOperation shifts into kopecks.
        priceView.setFilters(new InputFilter[] { new DecimalFilter(2) });

        // The picker's answer comes back under request code 3553 and is handled in
        // onActivityResult.
        dateView.setOnClickListener(v -> MonthPicker.start(this, date, 3553));
        dateView.setText(AppUtils.formatDate(date));
        if (!TextUtils.isEmpty(customerName)) {
            customerView.setText(customerName);
        }

        // The customer row is shown only for a sale, the only type that requires a customer.
        if (operationType == MovementItem.OperationType.outcome_sell) {
            findViewById(R.id.movement_customer_header).setVisibility(View.VISIBLE);
            customerView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.movement_customer_header).setVisibility(View.GONE);
            customerView.setVisibility(View.GONE);
        }

        // Opens the contact list with the flags "choose" and "add_and_finish"; its answer comes
        // back under request code 2824 carrying "contact_id".
        customerView.setOnClickListener(v -> {
            Intent contactsIntent = new Intent(this, ContactActivity.class);
            contactsIntent.putExtra("choose", true);
            contactsIntent.putExtra("add_and_finish", true);
            startActivityForResult(contactsIntent, 2824);
        });

        // The last argument is true only for income.
        this.formGuard = new PriceQuantityEditor(findView(R.id.root), stockItem, operationType == MovementItem.OperationType.income);
    }

    /**
     * The operation travels as its ordinal and is decoded by index in setOperationFromIntent.
     */
    public static void launch(final Activity activity, final StockItem stockItem,
                              final MovementItem.OperationType operation, final int requestCode) {
        final Intent intent = new Intent(activity, StockOperationActivity.class);
        intent.putExtra(EXTRA_STOCK_ITEM, stockItem);
        intent.putExtra(EXTRA_OPERATION,  operation.ordinal());
        activity.startActivityForResult(intent, requestCode);
    }

    private void setOperationFromIntent() {
        // A missing extra decodes as index 0, the first constant of OperationType.
        final int i = getIntent().getIntExtra(EXTRA_OPERATION, 0);
        operationType = MovementItem.OperationType.values()[i];
    }

    /**
     * Отправить на сервер операцию по складам
     */
    public final void submitOperation() {
        // Each failed check shows the same toast and sends nothing.
        if (date == null) {
            AppUtils.showToast(this, R.string.login_toast_text_empty);
            return;
        }

        if (numberView.getText().length() == 0) {
            AppUtils.showToast(this, R.string.login_toast_text_empty);
            return;
        }

        // A lone '.' counts as an empty price.
        String price = ".".equals(priceView.getText().toString()) ? "" : priceView.getText().toString();
        // The price may be empty only for a write-off, in which case null is sent instead of an
        // amount.
        if (price.length() == 0 && operationType != MovementItem.OperationType.outcome) {
            AppUtils.showToast(this, R.string.login_toast_text_empty);
            return;
        }

        // A sale needs a customer picked through the contact screen.
        if (operationType == MovementItem.OperationType.outcome_sell && contactProfileId == 0) {
            AppUtils.showToast(this, R.string.login_toast_text_empty);
            return;
        }

        // проверка формы цены/количества
        if (!formGuard.confirmPriceUpdate(this::submitOperation)) {
            return;
        }

        // Quantity is parsed as an int, and a price of "12.5" becomes 1250 kopecks.
        // contactProfileId stays 0 unless a customer was picked. The callback closes the screen on
        // success.
        RequestManager.getInstance().postStockMovement(operationType, stockItem.id,
                Integer.parseInt(numberView.getText().toString()),
                /* вводятся значения в рублях, конвертируем в копейки */
                price.length() > 0 ? new BigDecimal(price).movePointRight(2) : null,
                descriptionView.getText().toString(), date, contactProfileId, 0, new OperationCallback(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picker or contact screens leave the form unchanged.
        if (resultCode != RESULT_OK)
            return;

        String text = null;

        switch (requestCode) {
            // The picked date replaces the one submitOperation will send.
            case 3553:
                this.date = (Date) data.getSerializableExtra(MonthPicker.extraDate);
                dateView.setText(text = AppUtils.formatDate(this.date));
                break;
            case 2824:
                // контакт был выбран/добавлен в адресной книге
                Bundle extras = data.getExtras();
                int contactId = extras.getInt("contact_id");
                Contact contact = SalonUtils.getContact(contactId);
                if (contact == null) {
                    break;
                }
                this.customerName = text = contact.getName();
                // The profile id, not the contact id, is what submitOperation checks and sends.
                this.contactProfileId = contact.profile_id;
                customerView.setText(text);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept_stock_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_stock_accept: {
                submitOperation();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
