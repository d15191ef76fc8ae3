/*
 * Tests that launch the app's launcher activity and check where each kind of user lands. launch()
 * resolves the package's launch intent, asserts it targets OnboardingActivity2 and builds it, so
 * every test starts exactly as the home screen would. With no account the pager opens on page 4
 * with sign-up. A finished master goes to the main screen, and an unfinished one goes to
 * registration. The Portuguese tests clear the user and save the PT language, walk pages 0–3 to
 * the subscription offer, and check either that it stays unpaid or that an owned subscription
 * swaps it for the welcome page, including after a relaunch.
 */
package ru.dalvetix.screens.onboarding2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.billing.BillingManager;
import app.client.ui.WelcomeFragment;
import app.onboarding2.SubscriptionFragment;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.LanguageActivity;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.registration.activity.RegistrationFlowActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Jobs 1 and 2: the launcher sends each user to the right first screen; in Portuguese the intro ends on the subscription offer. */
@RunWith(AppTestRunner.class)
public class OnboardingActivity2Test {

    private OnboardingActivity2 launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms the manifest's launcher entry is this activity, not just that the activity can
        // be built.
        assertEquals(OnboardingActivity2.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OnboardingActivity2.class, intent).setup().get();
    }

    @Test
    public void freshStartShowsWelcomePageWithSignInAndSignUp() {
        OnboardingActivity2 activity = launch();
        // With no account the pager opens on its last page, index 4, which holds the sign-in and
        // sign-up buttons.
        assertEquals(4, activity.pager.getCurrentItem());
        View signUp = activity.findViewById(R.id.frag_wel_btn_registration);
        assertTrue(signUp.isShown());
        signUp.performClick();
        Ui.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RegistrationFlowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishedMasterLandsOnMainScreen() {
        Accounts.master(true);
        OnboardingActivity2 activity = launch();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The launcher closes itself after forwarding a signed-in master.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unfinishedMasterLandsOnRegistrationFlow() {
        Accounts.master(false);
        OnboardingActivity2 activity = launch();
        assertEquals(RegistrationFlowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private OnboardingActivity2 launchInPortuguese() {
        // Emitting null as the current user makes the launch take the fresh-start path; the
        // language is saved before launch so the first screen already uses it.
        GlobalData.getInstance().currentUser.onNext(null);
        LanguageActivity.saveLanguage("PT", RuntimeEnvironment.getApplication());
        return launch();
    }

    private static Fragment page(OnboardingActivity2 activity) {
        // Idling first lets pending fragment transactions and pager scrolls finish before the
        // search.
        Ui.idleUntil(() -> true);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages attached, so isShown alone can match an
            // off-screen page; the visible-rect check keeps only the page on screen. If none
            // qualifies the method returns null, and callers then fail with a
            // NullPointerException.
            if (f.getView() != null && f.getView().isShown() && f.getView().getGlobalVisibleRect(new Rect())) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void portugueseIntroEndsOnSubscriptionOfferThatStaysUnpaid() {
        OnboardingActivity2 activity = launchInPortuguese();
        // Each intro page must be current in order 0 to 3, and its next button moves the pager on
        // by one.
        for (int i = 0; i < 4; i++) {
            assertEquals(i, activity.pager.getCurrentItem());
            page(activity).getView().findViewById(R.id.next).performClick();
        }
        assertTrue(page(activity) instanceof SubscriptionFragment);
        assertTrue(activity.closeButton.isShown());
        // Called before the height check below, which needs laid-out views.
        Visits.layout(activity);
        View offer = page(activity).getView();
        assertNotNull(Ui.find(offer.findViewById(R.id.one_month_layout), "1 mês"));
        assertNotNull(Ui.find(offer.findViewById(R.id.six_month_layout), "6 meses"));
        assertNotNull(Ui.find(offer.findViewById(R.id.year_layout), "12 meses"));
        assertTrue(offer.findViewById(R.id.subscription_buy).getHeight() > 0);
        assertNotNull(Ui.find(offer.findViewById(R.id.subscription_buy), "Assinar"));
        // With no Google account and no billing set up, pressing buy leaves the offer on screen
        // and records no purchase.
        offer.findViewById(R.id.subscription_buy).performClick();
        Ui.idleUntil(() -> true);
        assertTrue(page(activity) instanceof SubscriptionFragment);
        assertTrue(BillingManager.instance.getPurchasedProducts().isEmpty());
        activity.closeButton.performClick();
        assertTrue(page(activity) instanceof WelcomeFragment);
        assertTrue(activity.findViewById(R.id.frag_wel_btn_registration).isShown());
    }

    @Test
    public void ownedSubscriptionSwapsTheOfferForTheWelcomePage() {
        OnboardingActivity2 activity = launchInPortuguese();
        activity.pager.setCurrentItem(4);
        assertTrue(page(activity) instanceof SubscriptionFragment);
        // Adds a Google account and a cached subscription entry, then replaces the billing service
        // with a lambda that returns response code 7 for any purchase request. The assertions that
        // follow expect this to count as an owned subscription.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("anna@example.com", "com.google"));
        BillingManager.instance.billingProcessor.cachedSubscriptions.put("leeloo_year", "{\"productId\":\"leeloo_year\"}", "signature");
        BillingManager.instance.billingProcessor.billingService = (apiVersion, packageName, sku, type, payload) -> {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 7);
            return owned;
        };
        page(activity).getView().findViewById(R.id.subscription_buy).performClick();
        assertTrue(page(activity) instanceof WelcomeFragment);
        assertFalse(activity.closeButton.isShown());
        // A second launch must keep that state: close stays disabled and page 4 shows welcome
        // instead of the offer.
        OnboardingActivity2 relaunched = launch();
        assertFalse(relaunched.closeEnabled);
        relaunched.pager.setCurrentItem(4);
        assertTrue(page(relaunched) instanceof WelcomeFragment);
    }
}
