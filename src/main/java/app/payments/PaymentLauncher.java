/*
 * Carries the activity and the card-screen class that the card flow starts. It also defines the
 * preference keys shared by the card classes.
 */
package app.payments;

import android.app.Activity;

import ru.dalvetix.model.Payment;

public class PaymentLauncher {
    public static final String KEY_LAST_LINK_TIME = "PaymentController.KEY_LAST_LINK_TIME";
    public static final String KEY_LAST_LINK = "PaymentController.KEY_LAST_LINK";
    public static final String CARD_REMOVED = "CardAddController.CARD_REMOVED";

    public Activity activity;
    public Class<? extends Activity> activityClass;

    public PaymentLauncher(Activity activity, Class<? extends Activity> activityClass) {
        this.activity = activity;
        this.activityClass = activityClass;
    }

    /**
     * Two payments count as the same when their ids match; no other field is compared. Both
     * arguments must be non-null.
     */
    public static boolean isSamePayment(Payment originalPayment, Payment payment) {
        return payment.id == originalPayment.id;
    }
}
