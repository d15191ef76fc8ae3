/*
 * Builds a PaymentLink from the payment_id and charge_link fields of the server's JSON object and
 * hands it to the wrapped callback. Failures run the inherited handling first.
 */
package app.api.callbacks;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.PaymentLink;
import app.util.AppUtils;

public class PaymentLinkCallback extends RequestManager.ErrorCallback<JsonElement>  {

    private final Callback<PaymentLink> callback;

    public PaymentLinkCallback(RequestManager host, Callback<PaymentLink> callback) {
        this.callback = callback;
    }

    @Override
    public void success(JsonElement element, Response response) {
        AppUtils.hideProgress(false);

        // A response that is not a JSON object, or that lacks either key, throws here, so the
        // callback's success is never reached.
        int payment_id = element.getAsJsonObject().getAsJsonPrimitive("payment_id").getAsInt();
        String link = element.getAsJsonObject().getAsJsonPrimitive("charge_link").getAsString();
        callback.success(new PaymentLink(payment_id, link), response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
