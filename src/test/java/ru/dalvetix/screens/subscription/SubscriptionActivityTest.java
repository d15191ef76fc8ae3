/*
 * Drives the subscription gate through real screens and the app's own requests. A finished master
 * is signed up for each test and opens Settings. The SMS dispatch row then starts either the
 * subscription dialog or, once the store cache holds a subscription, the SMS module install
 * screen. The first test follows the path from dialog to plan list to buy. It checks the three
 * plan rows' text, and that a buy which never completes leaves nothing purchased and the row still
 * gated.
 */
package ru.dalvetix.screens.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.billing.BillingManager;
import app.client.ui.SettingsFragment;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.settings.SmsModuleInstallActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Job 17: buy a subscription; a paid feature stays gated until a subscription is owned. */
@RunWith(AppTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * Builds MainActivity through its whole start-up and switches it to the settings page, whose
     * rows the tests click.
     */
    private static MainActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.page(main, MainActivity.FragmentType.FRAGMENT_SETTINGS, SettingsFragment.class);
        return main;
    }

    /**
     * Waits 1.1 s of wall-clock time, clicks the row, then takes the next started activity;
     * returns its class name, or null when the click started nothing.
     */
    private static String openedBy(MainActivity main, int row) throws InterruptedException {
        Thread.sleep(1100);
        main.findViewById(row).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        return opened == null ? null : opened.getComponent().getClassName();
    }

    /** The words a plan row shows, in order (the price is empty while the store gives none). */
    private static String reads(View row) {
        StringBuilder words = new StringBuilder();
        // append returns the builder and never null, so the predicate always answers false and
        // only collects text; a month row with an empty price gives "1 month  ", which trim turns
        // into "1 month".
        Ui.find(row, TextView.class, t -> words.append(t.getText()).append(' ') == null);
        return words.toString().trim();
    }

    @Test
    public void unpaidMasterIsOfferedTheSubscriptionAndStaysGated() throws InterruptedException {
        Accounts.master(true);
        MainActivity main = settings();
        main.findViewById(R.id.profile_sms_dispatch).performClick();
        Intent gate = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionDialogActivity.class.getName(), gate.getComponent().getClassName());
        SubscriptionDialogActivity dialog = Robolectric.buildActivity(SubscriptionDialogActivity.class, gate).setup().get();
        dialog.findViewById(R.id.subscription_buy).performClick();
        // Buying from the dialog closes it and starts the plan list, which the next line picks up
        // as the next started activity.
        assertTrue(dialog.isFinishing());
        SubscriptionActivity offer = Robolectric.buildActivity(SubscriptionActivity.class, shadowOf(dialog).getNextStartedActivity()).setup().get();
        assertEquals("1 month", reads(offer.findViewById(R.id.one_month_layout)));
        assertEquals("6 months", reads(offer.findViewById(R.id.six_month_layout)));
        assertEquals("12 months", reads(offer.findViewById(R.id.year_layout)));
        offer.findViewById(R.id.one_month_layout).performClick();
        offer.findViewById(R.id.subscription_buy).performClick();
        // No purchase completes here, so the plan list stays open and the billing manager holds no
        // product.
        assertFalse(offer.isFinishing());
        assertTrue(BillingManager.instance.getPurchasedProducts().isEmpty());
        assertEquals(SubscriptionDialogActivity.class.getName(), openedBy(main, R.id.profile_sms_dispatch));
    }

    @Test
    public void ownedSubscriptionUnlocksTheGatedFeature() throws InterruptedException {
        Accounts.master(true);
        Accounts.subscribe();
        MainActivity main = settings();
        assertEquals(SmsModuleInstallActivity.class.getName(), openedBy(main, R.id.profile_sms_dispatch));
        assertTrue(Robolectric.buildActivity(SubscriptionActivity.class).setup().get().isFinishing());
    }
}
