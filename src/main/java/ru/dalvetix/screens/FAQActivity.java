/*
 * Shows a list of help topics and opens the matching article when one is tapped. The "technical
 * questions" topic opens the support chat instead. onCreate connects every topic row to one shared
 * click listener that switches on the view id to choose a header and content string pair. That
 * listener logs each tap to analytics before it opens ArticleActivity. Screen creation and
 * destruction are logged as a matching pair of Amplitude events.
 */
package ru.dalvetix.screens;

import app.analytics.Analytics;
import app.salon.ui.BaseActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.leeloostore.R;

import app.db.ActiveQuery;

import ru.dalvetix.screens.chat.ChatActivity;

public class FAQActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBar();

        setActionBarTitle(getString(R.string.faq_title));

        setContentView(R.layout.activity_faq);

        // clickListener is an instance field, so it is set up during construction, before onCreate
        // runs, and is not null here. All rows share it, and it tells them apart by view id.
        findViewById(R.id.faq_for_what).setOnClickListener(clickListener);
        findViewById(R.id.faq_starting).setOnClickListener(clickListener);
        findViewById(R.id.faq_profile).setOnClickListener(clickListener);
        findViewById(R.id.faq_clients).setOnClickListener(clickListener);
        findViewById(R.id.faq_schedule).setOnClickListener(clickListener);
        findViewById(R.id.faq_create_session).setOnClickListener(clickListener);
        findViewById(R.id.faq_new_clients).setOnClickListener(clickListener);
        findViewById(R.id.faq_online_ordering).setOnClickListener(clickListener);
        findViewById(R.id.faq_notifications).setOnClickListener(clickListener);
        findViewById(R.id.faq_salon).setOnClickListener(clickListener);
        findViewById(R.id.faq_tech_questions).setOnClickListener(clickListener);

        // убрать заполнение профиля из списка
        findViewById(R.id.faq_profile).setVisibility(View.GONE);
        findViewById(R.id.faq_profile_divider).setVisibility(View.GONE);

        // analytics
        Analytics.trackAmplitudeEvent("FAQActivity_create");
    }

    /**
     * The destroy event is logged before the base teardown, so it pairs with the create event
     * logged in onCreate.
     */
    @Override
    public void onDestroy() {
        // analytics
        Analytics.trackAmplitudeEvent("FAQActivity_destroy");

        super.onDestroy();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // If a view id matches no case, both stay 0 and those zeros are passed to
            // ArticleActivity.
            int headerResId = 0, contentResId = 0;

            // Each topic case picks its string pair and logs the tap. Most cases log both a static
            // Amplitude event and an event through Analytics.instance.
            switch (v.getId()) {
                case R.id.faq_for_what:
                    headerResId = R.string.faq_header_for_what;
                    contentResId = R.string.faq_content_for_what;
                    // analytics
                    Analytics.trackAmplitudeEvent("FAQActivity_what_is_this_app");
                    Analytics.instance.trackEvent("FAQ.faq_for_what.start");
                    break;

                case R.id.faq_starting:
                    headerResId = R.string.faq_header_starting;
                    contentResId = R.string.faq_content_starting;
                    // analytics
                    Analytics.trackAmplitudeEvent("FAQActivity_getting_started");
                    Analytics.instance.trackEvent("FAQ.faq_starting.start");
                    break;

                // This case logs only the Analytics.instance event and sends no Amplitude event.
                // The row is hidden in onCreate, so it cannot be tapped while it stays GONE.
                case R.id.faq_profile:
                    headerResId = R.string.faq_header_profile;
                    contentResId = R.string.faq_content_profile;
                    Analytics.instance.trackEvent("FAQ.faq_profile.start");
                    break;

                case R.id.faq_clients:
                    headerResId = R.string.faq_header_clients;
                    contentResId = R.string.faq_content_clients;
                    // analytics
                    Analytics.trackAmplitudeEvent("FAQActivity_client_base");
                    Analytics.instance.trackEvent("FAQ.faq_clients.start");
                    break;

                case R.id.faq_schedule:
                    headerResId = R.string.faq_header_schedule;
                    contentResId = R.string.faq_content_schedule;
                    // analytics
                    Analytics.trackAmplitudeEvent("FAQActivity_schedule_settings");
                    Analytics.instance.trackEvent("FAQ.faq_schedule.start");
                    break;

                case R.id.faq_create_session:
                    headerResId = R.string.faq_header_create_session;
                    contentResId = R.string.faq_content_create_session;
                    // analytics
                    Analytics.trackAmplitudeEvent("FAQActivity_creating_appointments");
                    Analytics.instance.trackEvent("FAQ.faq_create_session.start");
                    break;

                // Like the profile case, this case logs no Amplitude event.
                case R.id.faq_new_clients:
                    headerResId = R.string.faq_header_new_clients;
                    contentResId = R.string.faq_content_new_clients;
                    Analytics.instance.trackEvent("FAQ.faq_new_clients.start");
                    break;

                case R.id.faq_online_ordering:
                    headerResId = R.string.faq_header_online_ordering;
                    contentResId = R.string.faq_content_online_ordering;
                    Analytics.trackAmplitudeEvent("FAQActivity_online_booking");
                    Analytics.instance.trackEvent("FAQ.faq_online_ordering.start");
                    break;

                case R.id.faq_notifications:
                    headerResId = R.string.faq_header_sms_notifs;
                    contentResId = R.string.faq_content_sms_notifs;
                    Analytics.trackAmplitudeEvent("FAQActivity_sms_reminders");
                    Analytics.instance.trackEvent("FAQ.faq_notifications.start");
                    break;

                case R.id.faq_salon:
                    headerResId = R.string.faq_header_salon;
                    contentResId = R.string.faq_content_salon;
                    Analytics.trackAmplitudeEvent("FAQActivity_salon");
                    Analytics.instance.trackEvent("FAQ.faq_salon.start");
                    break;

                // This case opens the support chat and returns early, so no article is shown. It
                // logs only the Amplitude event.
                case R.id.faq_tech_questions:
                    Analytics.trackAmplitudeEvent("FAQActivity_tech_and_support_issues");
                    ChatActivity.openSupportChat(FAQActivity.this);
                    return;
            }

            // This runs after the switch for every click except the tech-questions case.
            ArticleActivity.start(FAQActivity.this, headerResId, contentResId);
        }
    };

    /**
     * Starting the screen is handed to ActiveQuery.startActivity with this class.
     */
    public static void open(Activity activity) {
        ActiveQuery.startActivity(activity, FAQActivity.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. It returns true to mark the item as handled, and all other items
        // go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
