/*
 * Shows the savings account balance and starts the withdrawal screen. The constructor hides the
 * views, registers with EventBus and does a first load. loadAccount fetches the accounts through a
 * ListPassCallback and shows the first account's balance. When an account exists, it stores it and
 * passes a payments request to WithdrawCallback. Reloads, whether from reload() or from a
 * PaymentCardEvent, pass showSuccess as true; the first load passes false.
 */
package app.payments;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.List;

import app.api.ApiProvider;
import app.api.callbacks.ListPassCallback;
import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.PaymentMethod;
import ru.dalvetix.model.SavingAccount;
import ru.dalvetix.screens.prepayment.WithdrawActivity;

public class SavingsWithdrawController {
    public Activity activity;
    public TextView accountWithdrawComment;
    public View accountWithdrawView;
    public TextView balanceText;
    /**
     * The first account from the last load. It is null until a response contains at least one
     * account.
     */
    public SavingAccount account;
    public ProgressBar progressBar;
    public TextView resultText;
    public LinearLayout statusLayout;

    public SavingsWithdrawController(Activity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
        accountWithdrawComment = (TextView) activity.findViewById(R.id.account_withdraw_comment);
        accountWithdrawView = activity.findViewById(R.id.account_withdraw);
        balanceText = (TextView) activity.findViewById(R.id.single_account_balance);
        statusLayout = (LinearLayout) activity.findViewById(R.id.status_layout);
        progressBar = (ProgressBar) activity.findViewById(R.id.progress);
        resultText = (TextView) activity.findViewById(R.id.result);
        accountWithdrawComment.setVisibility(View.GONE);
        accountWithdrawView.setVisibility(View.GONE);
        balanceText.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        // The first load passes false. Every later reload passes true.
        loadAccount(false);
    }

    public void loadAccount(final boolean showSuccess) {
        RequestManager requestManager = RequestManager.getInstance();
        Callback callback = new Callback<List<SavingAccount>>() {
            @Override
            public void success(List<SavingAccount> accounts, Response response) {
                accountWithdrawComment.setVisibility(View.VISIBLE);
                accountWithdrawView.setVisibility(View.VISIBLE);
                balanceText.setVisibility(View.VISIBLE);
                // With no accounts the balance shows as zero.
                BigDecimal current = BigDecimal.ZERO;
                if (!accounts.isEmpty()) {
                    // movePointLeft(2) divides by 100; for example, 12345 becomes 123.45.
                    current = accounts.get(0).amount.movePointLeft(2);
                }
                // The balance is formatted in the master's currency from GlobalData.
                balanceText.setText(activity.getString(R.string.prepayment_balance, AppUtils.formatPrice(current, GlobalData.getInstance().getMaster().currency)));

                // The account is stored and payments are loaded only when at least one account
                // exists.
                if (!accounts.isEmpty()) {
                    account = accounts.get(0);
                    RequestManager.getInstance().getPayments(0, 50, new WithdrawCallback(SavingsWithdrawController.this, showSuccess));
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };
        SalonsAPI api = ApiProvider.getApi();
        AppUtils.showProgress(false);
        Callback requestCallback = new ListPassCallback(requestManager, callback);
        api.getSavingAccounts(requestManager.getSessionKey(), requestCallback);
    }

    public void withdraw() {
        // Withdrawal requires at least one payment method from SalonUtils. Otherwise a toast asks
        // the user to add a card.
        List<PaymentMethod> paymentMethods = SalonUtils.getPaymentMethods();
        if (!paymentMethods.isEmpty()) {
            WithdrawActivity.start(activity, account, 9473);
        } else {
            AppUtils.showToast(activity, R.string.prepayment_add_card_to_withdraw);
        }
    }

    public void reload() {
        loadAccount(true);
    }

    public void onEventMainThread(PaymentCardController.PaymentCardEvent event) {
        if (!activity.isFinishing()) {
            loadAccount(true);
        }
    }

    /**
     * commit removes the KEY_SHOW_SUCCESS flag synchronously.
     */
    public static void clearShowSuccess(SavingsWithdrawController controller) {
        controller.activity.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit()
                .remove("WithdrawController.KEY_SHOW_SUCCESS").commit();
    }
}
