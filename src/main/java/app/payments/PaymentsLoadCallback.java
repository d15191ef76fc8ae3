/*
 * Sets the card section's state when no payment method is saved. It searches the fetched payments
 * for the first card authorization and chooses a view state from that payment's status. A
 * pending-like status shows a pending message and no buttons. An error or expired status shows an
 * error message with the add button. Anything else, including no authorization, shows the add-card
 * state.
 */
package app.payments;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.leeloostore.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Payment;

public class PaymentsLoadCallback implements Callback<List<Payment>> {

    public final PaymentCardController controller;
    /**
     * From PaymentCardController, this is the method list that has just been found empty.
     */
    public final List payments;

    public PaymentsLoadCallback(PaymentCardController controller, List payments) {
        this.controller = controller;
        this.payments = payments;
    }

    @Override
    public void success(List<Payment> allPayments, Response response) {
        SharedPreferences preferences = controller.activity.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        // The authorization search is skipped only when the list is empty and CARD_REMOVED is set.
        // After a card is removed, old authorizations are ignored until a new link is requested.
        if (!payments.isEmpty() || !preferences.contains(PaymentLauncher.CARD_REMOVED)) {
            Payment authPayment = null;
            // Takes the first payment with the authorization flag, in list order.
            for (Payment payment : allPayments) {
                if (payment.authorization) {
                    authPayment = payment;
                    break;
                }
            }
            if (authPayment != null) {
                controller.addCardButton.setVisibility(View.GONE);
                controller.removeCardButton.setVisibility(View.GONE);
                if (controller.addCardHint != null) {
                    controller.addCardHint.setVisibility(View.GONE);
                }
                // These four statuses count as still in progress, so the user sees a pending
                // message with no add or remove button.
                if ("pending".equals(authPayment.status) || "new".equals(authPayment.status) || "hold".equals(authPayment.status) || "success".equals(authPayment.status)) {
                    controller.cardAddedText.setVisibility(View.VISIBLE);
                    controller.cardAddedText.setText(R.string.prepayment_card_pending);
                    return;
                }
                // A failed or expired authorization lets the user try again through the add
                // button.
                if ("error".equals(authPayment.status) || "expired".equals(authPayment.status)) {
                    controller.cardAddedText.setVisibility(View.VISIBLE);
                    controller.cardAddedText.setText(R.string.prepayment_card_error);
                    controller.addCardButton.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        // No usable card authorization: offer to add a card
        controller.addCardButton.setVisibility(View.VISIBLE);
        controller.removeCardButton.setVisibility(View.GONE);
        controller.cardAddedText.setVisibility(View.GONE);
        PaymentCardController.showAddCardHint(controller);
    }

    @Override
    public void failure(RetrofitError retrofitError) {

    }
}
