/*
 * Handles the response to an add-card link request. It caches the link, then opens the card screen
 * at the link's URL. A failure does nothing, so the user stays on the current screen.
 */
package app.payments;

import android.content.Intent;
import android.content.SharedPreferences;

import app.net.convert.GsonFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.PaymentLink;

public class PaymentLinkCallback implements Callback<PaymentLink> {
    public final PaymentLauncher launcher;
    public final SharedPreferences preferences;

    public PaymentLinkCallback(PaymentLauncher launcher, SharedPreferences preferences) {
        this.launcher = launcher;
        this.preferences = preferences;
    }

    @Override
    public void success(PaymentLink paymentLink, Response response) {
        // Clearing CARD_REMOVED lets authorization payments count again in PaymentsLoadCallback.
        // The timestamp and JSON allow a tap within five minutes to reopen this link without a new
        // request. commit writes synchronously.
        preferences.edit().remove(PaymentLauncher.CARD_REMOVED)
                .putLong(PaymentLauncher.KEY_LAST_LINK_TIME, System.currentTimeMillis())
                .putString(PaymentLauncher.KEY_LAST_LINK, GsonFactory.getGson().toJson(paymentLink)).commit();
        // These extras must match the ones PaymentCardController uses when it reopens a cached
        // link.
        Intent intent = new Intent(launcher.activity, launcher.activityClass);
        intent.putExtra("url_extra", paymentLink.paymentUrl);
        intent.putExtra("CardAddController.EXTRA_PAYMENT_ID", paymentLink.paymentId);
        intent.putExtra("CardAddController.EXTRA_PAYMENT_IS_AUTHORIZATION", true);
        launcher.activity.startActivity(intent);
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
