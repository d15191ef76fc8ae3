/*
 * Lets the user withdraw money from a savings account passed in the intent. Amounts are kept in
 * hundredths, and the field shows them with a '.' separator. Each edit disables the button, trims
 * the input to two decimals and, after 500 ms without further typing, asks the server for the
 * commission on the entered amount. updateWithdrawState takes that answer to colour the field,
 * enable the button and show the commission and net sum. The button sends the charge request,
 * capped at the account balance.
 */
package ru.dalvetix.screens.prepayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import rx.functions.Action1;
import app.api.ApiProvider;
import app.api.callbacks.JsonPassCallback;
import app.api.callbacks.RequestManager;
import app.api.callbacks.WithdrawCommissionCallback;
import app.payments.WithdrawPaymentCallback;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.SavingAccount;

public class WithdrawActivity extends BaseActivity {

    public BigDecimal pendingAmount = BigDecimal.ZERO;

    public SavingAccount account;
    public DecimalFormat amountFormat;
    public EditText amountInput;
    public TextView commissionHint;
    public TextView withdrawButton;

    public static void start(Activity activity, SavingAccount account, int requestCode) {

        Intent intent = new Intent(activity, WithdrawActivity.class);
        intent.putExtra("WithdrawActivity.EXTRA_ACCOUNT", account);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locale symbols are kept, but '.' is forced as the separator so that formatted text can
        // be parsed by new BigDecimal, which accepts only '.'.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
        otherSymbols.setDecimalSeparator('.');
        amountFormat = new DecimalFormat("#.##");
        amountFormat.setDecimalFormatSymbols(otherSymbols);

        account = (SavingAccount) getIntent().getExtras().getParcelable("WithdrawActivity.EXTRA_ACCOUNT");
        setActionBarTitle(getString(R.string.prepayment_withdraw));
        setContentView(R.layout.activity_withdraw);
        amountInput = findView(R.id.withdraw_amount);
        commissionHint = findView(R.id.comission_hint);
        withdrawButton = findView(R.id.withdraw_button);
        amountInput.addTextChangedListener(new TextWatcher() {

            public Runnable commissionUpdater = new Runnable() {
                @Override public void run() {

                    // An empty field or a lone '.' counts as zero. "12.34" is requested as 1234.
                    BigDecimal inputAmount = amountInput.length() > 0 && !".".equals(amountInput.getText().toString()) ? new BigDecimal(amountInput.getText().toString()) : BigDecimal.ZERO;
                    BigDecimal requestedAmount = inputAmount.movePointRight(2);
                    Action1<BigDecimal> resultCallback = value -> updateWithdrawState(inputAmount, value);
                    if (!isFinishing()) {
                        // load commission for the requested amount
                        AppUtils.setAnimatedCompoundDrawable(amountInput, R.drawable.img_progress_spinner_small);
                        RequestManager requestManager = RequestManager.getInstance();
                        int accountId = account.id;
                        app.payments.WithdrawCommissionCallback loadCallback = new app.payments.WithdrawCommissionCallback(WithdrawActivity.this, resultCallback);
                        SalonsAPI api = ApiProvider.getApi();
                        WithdrawCommissionCallback commissionCallback = new WithdrawCommissionCallback(requestManager, loadCallback);
                        api.getWithdrawCommission(requestManager.getToken(), accountId, requestedAmount.intValue(), commissionCallback);
                    }
                }
            };

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override public void afterTextChanged(Editable s) {

                // get requested amount & delay commission update
                withdrawButton.setEnabled(false);
                // Removing the pending runnable before posting it again collapses fast typing:
                // entering "1", "12" and "120" in quick succession sends a single request, for
                // 120, 500 ms after the last key.
                withdrawButton.removeCallbacks(commissionUpdater);
                withdrawButton.postDelayed(commissionUpdater, 500);
                // format input to two digits after point
                String input = s.toString();
                // "1.234" becomes "1.23"; decimals up to two are kept as typed. Text ending in '.' is left
                // alone so the user can go on typing decimals. Replacing the text runs this
                // watcher again, and that pass stops because the text now ends with its own
                // formatting.
                if (input.length() > 2) {
                    // Text of two characters or fewer, such as "5." or "12", is never reformatted.
                    BigDecimal inputValue = new BigDecimal(s.toString());
                    String formatted = amountFormat.format(inputValue);
                    // Example: "1.2345" has scale 4 and formats to "1.23", so it is replaced.
                    // "100" has no point but formats to "100", which it already ends with, so it
                    // is kept.
                    if (!input.endsWith(formatted) && !input.endsWith(".") && (inputValue.scale() > 2 || input.indexOf('.') < 0)) {
                        s.clear();
                        s.append(formatted);
                    }
                }
            }
        });
        // Fills the field with the full balance, so 12345 shows as "123.45". Setting the text runs
        // the watcher, which schedules the first commission request.
        amountInput.setText(amountFormat.format(account.amount.movePointLeft(2)));
        withdrawButton.setOnClickListener(v -> {
            // get entered amount
            BigDecimal amount = new BigDecimal(amountInput.getText().toString()).movePointRight(2);
            // fix if input bigger than amount
            if (amount.compareTo(account.amount) > 0) {
                amount = account.amount;
            }
            // perform withdraw request
            RequestManager requestManager = RequestManager.getInstance();
            int accountId = account.id;
            WithdrawPaymentCallback paymentCallback = new WithdrawPaymentCallback(WithdrawActivity.this);
            SalonsAPI api = ApiProvider.getApi();
            AppUtils.showProgress(false);
            JsonPassCallback chargeCallback = new JsonPassCallback(requestManager, paymentCallback);
            api.chargeAmountFromAccount(requestManager.getToken(), accountId, amount.intValue(), chargeCallback);
        });
    }

    /**
     * inputAmount is in whole units and commission in hundredths. With a balance of 10000, an
     * input of 50 and a commission of 150, withdrawAmount is 4850 and 5000 fits the balance, so
     * the button is enabled and shows 48.50. An input of 101 gives 10100, above the balance, so
     * the button is disabled. A commission equal to or above the input also disables it.
     */
    public void updateWithdrawState(BigDecimal inputAmount, BigDecimal commission) {

        BigDecimal withdrawAmount = inputAmount.movePointRight(2).subtract(commission);
        boolean disableSubmit = (account.amount.compareTo(withdrawAmount.add(commission)) < 0 || withdrawAmount.compareTo(BigDecimal.ZERO) <= 0);
        // highlight red if amount exceeds balance or is not positive
        amountInput.setTextColor(disableSubmit ? 0xFFFF3030 : 0xFF000000);
        withdrawButton.setEnabled(!disableSubmit);
        withdrawButton.setTextColor(disableSubmit ? 0xFFB0B0B0 : 0xFFFFFFFF);
        // show/hide commission hint
        if (commission.equals(BigDecimal.ZERO)) {
            // The hint keeps its space in the layout (INVISIBLE rather than GONE), so the views
            // below it do not shift.
            commissionHint.setVisibility(View.INVISIBLE);
        } else {
            commissionHint.setVisibility(View.VISIBLE);
            commissionHint.setText(getString(R.string.prepayment_commission, AppUtils.formatPrice(commission.movePointLeft(2), GlobalData.getInstance().getMaster().currency)));
        }
        // update withdraw button
        withdrawButton.setText(getString(R.string.prepayment_withdraw_button, AppUtils.formatAmountShort(withdrawAmount.movePointLeft(2), GlobalData.getInstance().getMaster().currency)));
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
