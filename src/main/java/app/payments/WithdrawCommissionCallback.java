/*
 * Receives the withdrawal commission for WithdrawActivity. On success it records the fee on the
 * activity and passes it on. On failure it re-enables the withdraw button. In both cases it shows
 * the amount input again.
 */
package app.payments;

import android.view.View;

import java.math.BigDecimal;

import app.util.AppUtils;

import rx.functions.Action1;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.WithdrawCommission;
import ru.dalvetix.screens.prepayment.WithdrawActivity;

public class WithdrawCommissionCallback implements Callback<WithdrawCommission> {
    public final WithdrawActivity activity;
    public final Action1 callback;

    public WithdrawCommissionCallback(WithdrawActivity activity, Action1 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void success(WithdrawCommission withdrawCommission, Response response) {
        // The fee is stored in activity.pendingAmount, and the same value goes to callback.
        BigDecimal fee = activity.pendingAmount = withdrawCommission.service_fee_amount;
        callback.call(fee);
        AppUtils.setVisibility(activity.amountInput, View.VISIBLE);
    }

    @Override
    public void failure(RetrofitError error) {
        // Only the failure path re-enables the withdraw button. The success path leaves its state
        // to the callback.
        activity.withdrawButton.setEnabled(true);
        AppUtils.setVisibility(activity.amountInput, View.VISIBLE);
    }
}
