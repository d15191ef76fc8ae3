/*
 * Runs onboarding as a five-page ViewPager: pages 0–3 are info pages whose next button advances
 * one page, and page 4 is either the subscription offer or the sign-in/sign-up screen.
 * closeEnabled is shared state that getItem reads when building page 4. Every path that clears it
 * (the close button, the billing event, the resume check, a non-Portuguese locale) sets the
 * adapter again and jumps to page 4, so that page is rebuilt with the new choice. onCreate may
 * first pass control to ActivityNavigator, the registration flow or MainActivity, depending on the
 * intent and the stored master.
 */
package ru.dalvetix.screens.onboarding2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.analytics.Analytics.AnalyticsEvent;
import app.billing.BillingManager;
import app.billing.BillingManager.BillingConstants;
import app.client.ui.WelcomeFragment;
import app.onboarding2.BaseOnboardingFragment;
import app.onboarding2.OnboardingPage1;
import app.onboarding2.OnboardingPage2;
import app.onboarding2.OnboardingPage3;
import app.onboarding2.OnboardingPage4;
import app.onboarding2.SubscriptionFragment;
import app.salon.ui.ActivityNavigator;
import app.util.ThrottledClickListener;

import me.relex.circleindicator.CircleIndicator;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.LanguageActivity;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.registration.activity.LoginActivity;
import ru.dalvetix.screens.registration.activity.RegistrationFlowActivity;

public class OnboardingActivity2 extends AppCompatActivity {

    /**
     * Request code for the login screen; every activity result is forwarded to BillingManager in
     * onActivityResult.
     */
    public static final int BILLING_RESULT_CODE = 123;
    public ViewPager pager;
    public OnboardingPagerAdapter pagerAdapter;
    public CircleIndicator indicator;
    public View closeButton;

    /**
     * Decides what page 4 shows: true shows SubscriptionFragment, false shows WelcomeFragment. It
     * starts true, is only ever set back to false, and is read at the moment page 4 is created.
     */
    public boolean closeEnabled = true;

    public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {

        public OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseOnboardingFragment fragment;
            // Pages 0–3 share onNextClick, so each next button advances the pager one page.
            switch (position) {
                case 0: {
                    fragment = new OnboardingPage1();
                    ((BaseOnboardingFragment) fragment).nextClickListener = onNextClick;
                    return fragment;
                }
                case 1: {
                    fragment = new OnboardingPage2();
                    ((BaseOnboardingFragment) fragment).nextClickListener = onNextClick;
                    return fragment;
                }
                case 2: {
                    fragment = new OnboardingPage3();
                    ((BaseOnboardingFragment) fragment).nextClickListener = onNextClick;
                    return fragment;
                }
                case 3: {
                    fragment = new OnboardingPage4();
                    ((BaseOnboardingFragment) fragment).nextClickListener = onNextClick;
                    return fragment;
                }
                default: {
                    // The last page shows either the subscription offer or the sign-in/sign-up screen
                    if (closeEnabled) {
                        return new SubscriptionFragment();
                    }

                    WelcomeFragment welcomeFragment = new WelcomeFragment();
                    welcomeFragment.continueListener = new ThrottledClickListener(onRegistrationClick);
                    return welcomeFragment;
                }
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

    /**
     * Handles the two Welcome buttons by view id; analytics are sent only when one of those ids
     * matched.
     */
    public View.OnClickListener onRegistrationClick = v -> {

        Analytics.AnalyticsEvent event = null;

        switch (v.getId()) {

            case R.id.frag_wel_btn_entrance: {
                LoginActivity.launchForResult(this, BILLING_RESULT_CODE);

                //Аналитика
                event = Analytics.AnalyticsEvent.WelcomeClickSignIn;
                break;
            }

            case R.id.frag_wel_btn_registration: {

                Analytics.trackAppsFlyerEvent(Analytics.UserFlowEvent.MasterRegistrationStart.label);

                RegistrationFlowActivity.start(this);
                //Аналитика
                event = Analytics.AnalyticsEvent.WelcomeClickSignUp;
                break;
            }
        }

        if (event != null) {
            event.sendEvent();
        }
    };

    public View.OnClickListener onNextClick = v -> {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request code, including the login result started with
        // BILLING_RESULT_CODE.
        BillingManager.instance.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An account switch is carried out by ActivityNavigator, which restores that account's
        // session from the account_id extra.
        if (getIntent().hasExtra("account_id")) {
            startActivity(new Intent(this, ActivityNavigator.class).putExtras(getIntent()));
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_onboarding);
        Master master = GlobalData.getInstance().getMaster();
        // A master whose registration is not "finished" is sent to the registration flow; a
        // finished one with a session key goes straight to MainActivity in a cleared task, with no
        // transition animation.
        if (master != null) {
            if (!"finished".equals(master.registration_status)) {
                RegistrationFlowActivity.start(this);
            } else {
                if (!TextUtils.isEmpty(RequestManager.getInstance().getSessionKey())) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        }

        // Purchases are queried first; when BillingManager says features are disabled without a
        // purchase, page 4 offers sign-in/sign-up instead of the subscription.
        BillingManager.instance.getPurchasedProducts();
        if (BillingManager.instance.disableFeaturesWithoutPurchase())
            closeEnabled = false;

        pager = findViewById(R.id.pager);
        closeButton = findViewById(R.id.close);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // The pager is disabled only in the non-Portuguese path below, so any swipe away
                // from page 4 is pushed straight back to it.
                if ((i != 4) && !pager.isEnabled()) {
                    pager.setCurrentItem(4);
                    return;
                }
                // The close button shows only on page 4 while the subscription offer is up, and
                // fades in over 200 ms each time that page is selected.
                closeButton.setVisibility(((i == 4) && closeEnabled) ? View.VISIBLE : View.INVISIBLE);
                if ((i == 4) && closeEnabled) {
                    closeButton.setAlpha(0);
                    closeButton.animate().alpha(1).setDuration(200).start();
                }
                if (i == 4) {
                    AnalyticsEvent.WelcomeViewWelcomeScreen.sendEvent();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Registering the indicator's observer keeps its dot count in step with the adapter when
        // it changes.
        pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        // Closing the offer hides the button and switches page 4 to the sign-in/sign-up screen.
        closeButton.setOnClickListener(view -> {
            view.setVisibility(View.INVISIBLE);
            closeEnabled = false;
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(4);
        });

        Locale locale = LanguageActivity.getSavedLocale(this);
        // Every saved language other than "pt" skips the info pages. Example: "en" locks the pager
        // on the welcome page, with no indicator and no close button, while "pt" keeps the full
        // five-page flow.
        if (!locale.getLanguage().toLowerCase().equals("pt")) {
            closeEnabled = false;
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(4);
            indicator.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            pager.setEnabled(false);
        }

        // Sets the saved locale as the process default, which onBackPressed later checks, and
        // applies it to this activity's resources.
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, displayMetrics);
    }

    @Override
    public void onResume() {
        super.onResume();
        BillingManager.instance.getPurchasedProducts();
        // Runs again on each return to the screen, and acts only when page 4 is still showing the
        // subscription offer.
        if (BillingManager.instance.disableFeaturesWithoutPurchase()) {
            if ((pager.getCurrentItem() == 4) && closeEnabled) {
                closeButton.setVisibility(View.INVISIBLE);
                closeEnabled = false;
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(4);
            }
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        // Fixes the font scale at 1.0, so the system font size setting does not change this
        // screen's layout.
        override.fontScale = 1.0f;
        super.attachBaseContext(newBase.createConfigurationContext(override));
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous page only in the Portuguese flow and only after page 0; in
        // every other case the activity handles back normally.
        if (pager.getCurrentItem() > 0 && Locale.getDefault().getLanguage().toLowerCase().equals("pt")) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Paired with the EventBus.getDefault().register(this) call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any BillingConstants event posted on EventBus switches page 4 to the sign-in/sign-up screen
     * and shows it.
     */
    public void onEventMainThread(BillingConstants m) {
        closeButton.setVisibility(View.INVISIBLE);
        closeEnabled = false;
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(4);
    }

}
