/*
 * Covers the prepayment settings screen, the card linking and the savings withdrawal against the
 * test backend. Each settings change replaces the activity's settings object, so the waits compare
 * by identity to know a new response arrived. Card linking runs through a WebView whose link the
 * test opens itself before firing the callback page. Withdrawal tests pass WithdrawActivity's
 * result back by hand and advance the main looper clock so delayed input handling runs.
 */
package ru.dalvetix.screens.prepayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.leeloostore.R;

import java.math.BigDecimal;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.payments.PaymentLauncher;
import app.payments.SavingsWithdrawController;
import app.storage.SalonUtils;
import app.util.AppUtils;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.PrepaymentSettings;
import ru.dalvetix.model.SavingAccount;
import ru.dalvetix.screens.WebViewActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.Ui;

/** Jobs 74–76: prepayment settings, the payment card and the savings withdrawal. */
@RunWith(AppTestRunner.class)
public class PrepaymentSettingsActivityTest {

    /**
     * Asks the API for a card-linking link and opens its charge_link URL, which links a card on
     * the backend; the withdrawal test needs a payment method before the screen loads.
     */
    private static void linkTestCardOnProviderPage() throws Exception {
        JsonElement link = Ui.call(cb -> ApiProvider.getApi().addCardLink(RequestManager.getInstance().getSessionKey(), cb));
        new URL(link.getAsJsonObject().get("charge_link").getAsString()).openStream().close();
    }

    @Test
    public void prepaymentForNewClientsAtThirtyPercentIsSaved() {
        Accounts.master(true);
        PrepaymentSettingsActivity activity = Robolectric.buildActivity(PrepaymentSettingsActivity.class).setup().get();
        activity.prepaymentSwitch.performClick();
        // The first switch click turns prepayment on for all clients; choosing the new-clients row
        // then waits for a fresh settings object with that row checked.
        Ui.idleUntil(() -> activity.settings.accept && activity.allCheck.isChecked());
        PrepaymentSettings before = activity.settings;
        activity.newLayout.performClick();
        Ui.idleUntil(() -> activity.settings != before && activity.newCheck.isChecked());
        PrepaymentSettings sent = activity.settings;
        activity.seekBar.setProgress(30);
        // setProgress does not fire onStopTrackingTouch, and the percentage is sent from that
        // callback, so the test calls the listener itself.
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekBar);
        Ui.idleUntil(() -> activity.settings != sent && activity.settings.toNew.percents == 30);

        // Reads the account back so the values are checked as stored, not as the screen shows
        // them.
        Master master = Accounts.me();
        assertTrue(master.prepayment.accept);
        assertTrue(master.prepayment.toNew.accept);
        assertEquals(30, master.prepayment.toNew.percents);
        assertEquals(false, master.prepayment.all.accept);
    }

    @Test
    public void testCardIsLinkedThroughTheProviderPageThenRemoved() throws Exception {
        Accounts.master(true);
        ActivityController<PrepaymentSettingsActivity> screen = Robolectric.buildActivity(PrepaymentSettingsActivity.class).setup();
        PrepaymentSettingsActivity activity = screen.get();
        View add = activity.findViewById(R.id.add_card);
        TextView cardText = activity.findViewById(R.id.card_added);
        Ui.idleUntil(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        Ui.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The link is kept in salon_preferences under KEY_LAST_LINK before the page opens.
        assertTrue(activity.getSharedPreferences("salon_preferences", 0).getString(PaymentLauncher.KEY_LAST_LINK, "").contains("charge"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        String link = web.getStringExtra("url_extra");
        // The WebView receives the link with its first "http" turned into "https".
        assertEquals(link.replaceFirst("http", "https"), shadowOf(webView).getLastLoadedUrl());
        // The page is not really fetched in the WebView, so the test opens the link itself to link
        // the card on the backend.
        new URL(link).openStream().close();
        // Firing onPageStarted for the card-authorisation callback address makes the page finish.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://pay.example/callbacks/authorize_card_with_form", null);
        assertTrue(page.isFinishing());
        // The card state is re-read on resume, so pausing and resuming shows the linked card.
        screen.pause().resume();
        Ui.idleUntil(() -> cardText.getText().toString().contains("4242"));
        assertEquals(View.GONE, add.getVisibility());

        activity.findViewById(R.id.remove_card).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(() -> add.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cardText.getVisibility());
    }

    @Test
    public void withdrawalOfHundredShowsTheCommissionBeforeSending() throws Exception {
        Master master = Accounts.master(true);
        linkTestCardOnProviderPage();
        // The savings are in minor units: 50000 shows as a balance of 500.00.
        Backend.get().addSavings(master.email, 50000);
        ActivityController<PrepaymentSettingsActivity> screen = Robolectric.buildActivity(PrepaymentSettingsActivity.class).setup();
        PrepaymentSettingsActivity activity = screen.get();
        SavingsWithdrawController savings = activity.withdrawHelper;
        Ui.idleUntil(() -> savings.accountWithdrawView.hasOnClickListeners() && !SalonUtils.getPaymentMethods().isEmpty());
        assertEquals(activity.getString(R.string.prepayment_balance, AppUtils.formatPrice(new BigDecimal("500.00"), master.currency)),
                savings.balanceText.getText().toString());
        savings.accountWithdrawView.performClick();
        Intent start = shadowOf(activity).getNextStartedActivityForResult().intent;

        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, start).setup().get();
        withdraw.amountInput.setText("100");
        // Advances the main looper clock by 500 ms so the delayed work scheduled by the text
        // change runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Ui.idleUntil(() -> withdraw.commissionHint.getVisibility() == View.VISIBLE && withdraw.withdrawButton.isEnabled());
        // An amount of 100 shows a commission of 2.00 before anything is sent.
        assertEquals(withdraw.getString(R.string.prepayment_commission, AppUtils.formatPrice(new BigDecimal("2.00"), master.currency)),
                withdraw.commissionHint.getText().toString());
        withdraw.withdrawButton.performClick();
        Ui.idleUntil(withdraw::isFinishing);
        // Only the result code is handed back, with no data intent.
        shadowOf(activity).receiveResult(start, shadowOf(withdraw).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Ui.idleUntil(() -> savings.statusLayout.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.prepayment_withdraw_success), savings.resultText.getText().toString());
        // The balance drops from 500.00 by the 100 withdrawn to 400.00.
        assertEquals(activity.getString(R.string.prepayment_balance, AppUtils.formatPrice(new BigDecimal("400.00"), master.currency)),
                savings.balanceText.getText().toString());
    }

    @Test
    public void loneDecimalPointCountsAsZeroAndTenPointZeroStaysAsTyped() {
        Master master = Accounts.master(true);
        Backend.get().addSavings(master.email, 50000);
        List<SavingAccount> accounts = Ui.call(cb -> ApiProvider.getApi().getSavingAccounts(RequestManager.getInstance().getSessionKey(), cb));
        // The account is passed under the literal extra key "WithdrawActivity.EXTRA_ACCOUNT",
        // built directly without the settings screen.
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class)
                .putExtra("WithdrawActivity.EXTRA_ACCOUNT", accounts.get(0))).setup().get();
        // A lone "." parses as zero, so after the delay the withdraw button stays disabled.
        withdraw.amountInput.setText(".");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(withdraw.withdrawButton.isEnabled());
        withdraw.amountInput.setText("10.0");
        // The input is not reformatted, so "10.0" stays as typed.
        assertEquals("10.0", withdraw.amountInput.getText().toString());
    }
}
