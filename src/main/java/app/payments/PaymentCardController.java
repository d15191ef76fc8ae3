/*
 * Runs the add-card / remove-card section of an activity. The constructor finds the views,
 * registers with EventBus and hides every control. loadPaymentMethods then sets what is visible.
 * With a saved method, it shows the remove button and the masked number. With none, it fetches
 * payments and lets PaymentsLoadCallback choose between a pending state and an add-card state. The
 * add button either requests a new card link through PaymentLinkCallback or reopens the cached
 * one. The remove button asks for confirmation, then uses CardRemoveClickListener and reloads. The
 * classes share state through "salon_preferences" keys defined in PaymentLauncher.
 */
package app.payments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.net.convert.GsonFactory;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.PaymentLink;
import ru.dalvetix.model.PaymentMethod;

public class PaymentCardController {
    public Activity activity;
    /**
     * Looked up only in master mode and null otherwise, which is why every use checks for null.
     */
    public TextView addCardHint;
    /**
     * The list from the last successful loadPaymentMethods. It is null before the first response,
     * and only its first entry is ever removed.
     */
    public List<PaymentMethod> payments;
    public View addCardButton;
    public View removeCardButton;
    public PaymentLauncher launcher;
    public TextView cardAddedText;

    public PaymentCardController(Activity activity, Class<? extends Activity> activityClass) {
        this.activity = activity;
        // Registering lets EventBus deliver each posted PaymentCardEvent to onEventMainThread on
        // the main thread.
        EventBus.getDefault().register(this);
        launcher = new PaymentLauncher(activity, activityClass);
        addCardButton = activity.findViewById(R.id.add_card);
        removeCardButton = activity.findViewById(R.id.remove_card);
        cardAddedText = (TextView) activity.findViewById(R.id.card_added);

        if (SalonApp.instance.isMaster()) {
            addCardHint = (TextView) activity.findViewById(R.id.add_card_hint);
        }

        addCardButton.setOnClickListener(v -> {
            PaymentLauncher launcher = this.launcher;
            SharedPreferences preferences = launcher.activity.getSharedPreferences("salon_preferences", 0);
            // A missing timestamp reads as 0, so a new link is requested. For example, a link
            // fetched 2 minutes ago gives 120000 ms, which is not above 300000, so the else branch
            // reopens the cached link.
            long lastLinkTime = preferences.getLong(PaymentLauncher.KEY_LAST_LINK_TIME, 0);
            // A link requested within the last five minutes is opened again instead of requesting a new one
            if (System.currentTimeMillis() - lastLinkTime > 5 * 60 * 1000) {
                RequestManager requestManager = RequestManager.getInstance();
                PaymentLinkCallback linkCallback = new PaymentLinkCallback(launcher, preferences);
                SalonsAPI api = ApiProvider.getApi();
                AppUtils.showProgress(false);
                app.api.callbacks.PaymentLinkCallback requestCallback = new app.api.callbacks.PaymentLinkCallback(requestManager, linkCallback);
                boolean isMaster = SalonApp.instance.isMaster();
                String sessionKey = requestManager.getSessionKey();
                if (isMaster) {
                    api.addCardLink(sessionKey, requestCallback);
                } else {
                    api.addCardLinkCustomer(sessionKey, requestCallback);
                }
            } else {
                // The cached link is the JSON that PaymentLinkCallback stored. The intent extras
                // match the ones that callback sets, so the card screen gets the same input either
                // way.
                PaymentLink link = GsonFactory.getGson().fromJson(preferences.getString(PaymentLauncher.KEY_LAST_LINK, ""), PaymentLink.class);
                Intent intent = new Intent(launcher.activity, launcher.activityClass);
                intent.putExtra("url_extra", link.paymentUrl);
                intent.putExtra("CardAddController.EXTRA_PAYMENT_ID", link.paymentId);
                intent.putExtra("CardAddController.EXTRA_PAYMENT_IS_AUTHORIZATION", true);
                launcher.activity.startActivity(intent);
            }
        });

        removeCardButton.setOnClickListener(v -> {
            // No dialog appears until a load has returned at least one method.
            if (payments != null && !payments.isEmpty()) {
                // Confirming deletes the first method's id and then reloads this controller
                // through loadPaymentMethods.
                new AlertDialog.Builder(launcher.activity)
                        .setTitle(R.string.prepayment_add_remove)
                        .setMessage(R.string.prepayment_add_remove_text)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new CardRemoveClickListener(launcher, payments.get(0).id, this::loadPaymentMethods))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });

        // Everything starts hidden. Nothing becomes visible until loadPaymentMethods, or a
        // PaymentCardEvent, gets a response.
        addCardButton.setVisibility(View.GONE);
        removeCardButton.setVisibility(View.GONE);
        cardAddedText.setVisibility(View.GONE);
        if (addCardHint != null) {
            addCardHint.setVisibility(View.GONE);
        }
    }

    public void loadPaymentMethods() {
        // Clears the old masked number before the request, so a stale number is not shown beside
        // the new result.
        cardAddedText.setText("");
        RequestManager.getInstance().getPaymentMethods(new Callback<List<PaymentMethod>>() {
            @Override
            public void success(List<PaymentMethod> paymentMethods, Response response) {
                payments = paymentMethods;
                // With no saved method, the state depends on payment history. PaymentsLoadCallback
                // checks for a pending or failed card authorization there.
                if (paymentMethods.isEmpty()) {
                    RequestManager.getInstance().getPayments(0, 50, new PaymentsLoadCallback(PaymentCardController.this, paymentMethods));
                } else {
                    addCardButton.setVisibility(View.GONE);
                    if (addCardHint != null) {
                        addCardHint.setVisibility(View.GONE);
                    }
                    removeCardButton.setVisibility(View.VISIBLE);
                    cardAddedText.setVisibility(View.VISIBLE);
                    // Only the first method's mask is shown, which matches the card the remove
                    // button deletes.
                    cardAddedText.setText(activity.getString(R.string.prepayment_card_added, paymentMethods.get(0).number_mask));
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        }, false);
    }

    public void onEventMainThread(PaymentCardEvent event) {
        // Skips the reload while the activity is closing, since the views are about to go away.
        if (!activity.isFinishing()) {
            loadPaymentMethods();
        }
    }

    /**
     * Has no effect outside master mode, because the hint is null there.
     */
    public static void showAddCardHint(PaymentCardController controller) {
        if (controller.addCardHint != null) {
            controller.addCardHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A marker event with no data. Posting it reloads this controller and
     * SavingsWithdrawController.
     */
    public static class PaymentCardEvent {
    }
}
