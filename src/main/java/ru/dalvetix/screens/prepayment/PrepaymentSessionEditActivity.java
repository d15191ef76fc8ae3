/*
 * Lets a user turn prepayment on or off for one visit and set its percentage and amount, then
 * returns the edited PaymentSetting to the calling fragment as an activity result. Both start
 * methods pass the setting and the event id through the intent, and the read-only one also adds a
 * flag that locks the slider and amount field. onCreate fills the views from the setting and wires
 * listeners that write straight back into paymentSetting. For a positive event id it then asks the
 * server what has already been paid, and that answer, kept in paidAmount, decides whether the
 * switch may be turned off and whether editing stays possible.
 */
package ru.dalvetix.screens.prepayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.math.BigDecimal;

import app.api.ApiProvider;
import app.api.callbacks.PaymentAmountCallback;
import app.api.callbacks.RequestManager;
import app.input.filter.DecimalFilter;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.PaymentAmount;
import ru.dalvetix.model.PrepaymentSettings.PaymentSetting;

public class PrepaymentSessionEditActivity extends BaseActivity {

    public static final String EXTRA_PAYMENT_SETTINGS = "PrepaymentSessionEditActivity.EXTRA_PAYMENT_SETTINGS";
    public static final String EXTRA_NOT_EDITABLE = "PrepaymentSessionEditActivity.EXTRA_NOT_EDITABLE";

    /**
     * Stays null until the payment request answers, and is set to an empty PaymentAmount for a new
     * session (event id of zero or less). While it is null the switch cannot be turned off.
     */
    public PaymentAmount paidAmount;
    public PaymentSetting paymentSetting;

    public Switch prepaymentSwitch;
    public LinearLayout optionsLayout;
    public SeekBar seekBar;
    public TextView percentText;
    public EditText sizeInput;
    public View saveButton;

    /**
     * startEdit never adds EXTRA_NOT_EDITABLE. onCreate checks only whether that extra exists, not
     * its value, so any value put under that key would lock the fields.
     */
    public static void startEdit(Fragment fragment, PaymentSetting settings, int eventId, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PrepaymentSessionEditActivity.class);
        intent.putExtra(EXTRA_PAYMENT_SETTINGS, settings);
        intent.putExtra("event_id", eventId);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startReadOnly(Fragment fragment, PaymentSetting settings, int eventId, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PrepaymentSessionEditActivity.class);
        intent.putExtra(EXTRA_PAYMENT_SETTINGS, settings);
        intent.putExtra(EXTRA_NOT_EDITABLE, true);
        intent.putExtra("event_id", eventId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Read before anything else because every view below is filled from it; a missing extra
        // leaves it null, and the first field access then throws.
        paymentSetting = getPaymentSetting(getIntent());
        setActionBarTitle(getString(R.string.prepayment_button));
        setContentView(R.layout.activity_payment_session);
        prepaymentSwitch = findViewById(R.id.prepayment_switch);
        seekBar = findViewById(R.id.seek_bar);
        percentText = findViewById(R.id.prepayment_percent);
        saveButton = findViewById(R.id.save);
        optionsLayout = findViewById(R.id.options_layout);
        sizeInput = findView(R.id.prepayment_size);

        // init view data
        prepaymentSwitch.setChecked(paymentSetting.accept);
        optionsLayout.setVisibility(paymentSetting.accept ? View.VISIBLE : View.GONE);
        seekBar.setProgress(paymentSetting.percents);
        // Shows at least 1 even when progress is 0, matching the floor of 1 applied when the
        // percentage is stored.
        percentText.setText(getString(R.string.prepayment_percent, Math.max(1, seekBar.getProgress())));
        // The amount is held in hundredths, so 1250 is shown as "12.50". A null or zero amount
        // leaves the field empty.
        sizeInput.setText(paymentSetting.amount == null || paymentSetting.amount.equals(BigDecimal.ZERO) ? "" : paymentSetting.amount.movePointLeft(2).toString());
        sizeInput.setFilters(new InputFilter[] { new DecimalFilter(2) });

        prepaymentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning the switch off is refused while paidAmount is still null (no answer yet,
                // or no request made) or while the successful, held and pending sum is above zero.
                // Forcing the switch back on runs this listener again with true, which keeps the
                // options visible and accept set.
                if (!isChecked && (paidAmount == null || paidAmount.amount != null && BigDecimal.ZERO.compareTo(paidAmount.amount.sumSuccessHoldPending()) < 0)) {

                    // A loaded payment gets the already-paid message; a null one gets the
                    // online-only message.
                    AppUtils.showToast(PrepaymentSessionEditActivity.this, paidAmount != null ? R.string.prepayment_already_paid : R.string.only_online_mode);
                    prepaymentSwitch.setChecked(true);
                    return;
                }

                optionsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                paymentSetting.accept = isChecked;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                percentText.setText(getString(R.string.prepayment_percent, Math.max(1, PrepaymentSessionEditActivity.this.seekBar.getProgress())));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {

                // The percentage is stored only when the drag ends, with a floor of 1, so a
                // progress of 0 saves 1.
                paymentSetting.percents = Math.max(1, PrepaymentSessionEditActivity.this.seekBar.getProgress());
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // With the switch on and the field empty, tapping save does nothing. With the
                // switch off, an empty field saves zero. A lone '.' counts as empty.
                String size = ".".equals(sizeInput.getText().toString()) ? "" : sizeInput.getText().toString();
                if (!prepaymentSwitch.isChecked() || size.length() > 0) {

                    if (size.length() > 0) {
                        // Converts back to hundredths, so "12.5" is stored as 1250.
                        paymentSetting.amount = new BigDecimal(size).movePointRight(2);
                    } else {
                        paymentSetting.amount = BigDecimal.ZERO;
                    }
                    Intent data = new Intent();
                    // Switch and percentage changes were already written into this object by the
                    // listeners, so it goes back to the caller complete, under the same key it
                    // came in with.
                    data.putExtra(EXTRA_PAYMENT_SETTINGS, paymentSetting);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        // disable editing if requested
        if (getIntent().hasExtra(EXTRA_NOT_EDITABLE)) {

            // Only the slider and the amount field are locked here; the switch and the save button
            // stay active.
            seekBar.setEnabled(false);
            sizeInput.setEnabled(false);
        }

        // return if new session is editing
        int eventId = getIntent().getIntExtra("event_id", 0);
        // For a new session no request is made. A non-null paidAmount is set so that the switch
        // guard depends only on its amount.
        if (eventId <= 0) {
            paidAmount = new PaymentAmount();
            return;
        } else if (!checkConnection()) {
            return;
        }

        // load event payment info
        RequestManager requestManager = RequestManager.getInstance();
        Callback<PaymentAmount> callback = new Callback<PaymentAmount>() {
            @Override public void success(PaymentAmount paymentAmount, Response response) {

                paidAmount = paymentAmount;
                // A positive successful, held or pending sum locks the slider and field and hides
                // save. Otherwise both are enabled again, unless the screen was opened read-only.
                if (paymentAmount.amount != null && BigDecimal.ZERO.compareTo(paymentAmount.amount.sumSuccessHoldPending()) < 0) {

                    seekBar.setEnabled(false);
                    sizeInput.setEnabled(false);
                    saveButton.setVisibility(View.GONE);
                    // The answer can arrive after the screen has started closing, and no toast is
                    // shown then.
                    if (!isFinishing()) {
                        Toast.makeText(PrepaymentSessionEditActivity.this, R.string.prepayment_already_paid_2, Toast.LENGTH_LONG).show();
                    }
                } else if (!getIntent().hasExtra(EXTRA_NOT_EDITABLE)) {
                    seekBar.setEnabled(true);
                    sizeInput.setEnabled(true);
                }
            }

            // A failure leaves paidAmount null, which keeps the switch locked on.
            @Override public void failure(RetrofitError retrofitError) {
            }
        };
        SalonsAPI api = ApiProvider.getApi();
        AppUtils.showProgress(false);
        api.getEventPayments(requestManager.getToken(), eventId, new PaymentAmountCallback(requestManager, callback));
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Public and static so that result data, which uses the same key, can be read with the same
     * call.
     */
    public static PaymentSetting getPaymentSetting(Intent intent) {

        return intent.getParcelableExtra(EXTRA_PAYMENT_SETTINGS);
    }
}
