/*
 * Handles the response to a withdrawal request. It saves a local Payment record for the returned
 * id, then closes WithdrawActivity with RESULT_OK. Failures do nothing.
 */
package app.payments;

import android.app.Activity;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Payment;
import ru.dalvetix.screens.prepayment.WithdrawActivity;

public class WithdrawPaymentCallback implements Callback<JsonElement> {
    public final WithdrawActivity activity;

    public WithdrawPaymentCallback(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(JsonElement json, Response response) {
        // Reads "payment_id" from the JSON object. A missing key or a non-object body makes this
        // line throw.
        int paymentId = json.getAsJsonObject().getAsJsonPrimitive("payment_id").getAsInt();
        Payment pending = new Payment();
        pending.id = paymentId;
        pending.status = "new";
        // authorization is false, so PaymentsLoadCallback's authorization search never picks this
        // record.
        pending.authorization = false;
        pending.save();

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
