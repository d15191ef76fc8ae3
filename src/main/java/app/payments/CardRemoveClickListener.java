/*
 * Deletes the user's saved payment card once the confirmation dialog's OK button is pressed.
 * onClick builds a result callback and wraps it in a PaymentMethodDeleteCallback along with the
 * card id. It then sends the delete request to the master endpoint or the customer endpoint. On
 * success it writes the removal into the shared "salon_preferences" store and runs onRemoved.
 * Failures change nothing.
 */
package app.payments;

import android.content.Context;
import android.content.DialogInterface;

import app.api.ApiProvider;
import app.api.callbacks.PaymentMethodDeleteCallback;
import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;

public class CardRemoveClickListener implements DialogInterface.OnClickListener {
    public final PaymentLauncher launcher;
    public final int paymentId;
    /**
     * Optional follow-up after a successful delete. PaymentCardController passes its
     * loadPaymentMethods here. A null value is skipped.
     */
    public final Runnable onRemoved;

    public CardRemoveClickListener(PaymentLauncher launcher, int paymentId, Runnable onRemoved) {
        this.launcher = launcher;
        this.paymentId = paymentId;
        this.onRemoved = onRemoved;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RequestManager requestManager = RequestManager.getInstance();
        Callback<Object> callback = new Callback<Object>() {
            @Override
            public void success(Object noData, Response response) {
                // Setting the last-link time to 0 makes the next add-card tap request a fresh link
                // instead of reusing the cached one. For example, now minus 0 is far above the
                // five-minute window. CARD_REMOVED stays set until PaymentLinkCallback removes it.
                // While it is set, PaymentsLoadCallback ignores old authorization payments.
                launcher.activity.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit()
                        .putBoolean(PaymentLauncher.CARD_REMOVED, true)
                        .putLong(PaymentLauncher.KEY_LAST_LINK_TIME, 0)
                        .commit();
                if (onRemoved != null) {
                    onRemoved.run();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };
        SalonsAPI api = ApiProvider.getApi();
        AppUtils.showProgress(false);
        PaymentMethodDeleteCallback requestCallback = new PaymentMethodDeleteCallback(requestManager, paymentId, callback);
        boolean isMaster = SalonApp.instance.isMaster();
        String sessionKey = requestManager.getSessionKey();
        // The same id and callback go to the master endpoint or the customer endpoint, depending
        // on the app's role.
        if (isMaster) {
            api.deletePaymentMethod(sessionKey, paymentId, requestCallback);
        } else {
            api.deletePaymentMethodCustomer(sessionKey, paymentId, requestCallback);
        }
    }
}
