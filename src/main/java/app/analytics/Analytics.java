/*
 * Sends named app events to Firebase Analytics and writes each one to the debug log. Every
 * tracking method, including the enum helpers, funnels into send. send reads the context and
 * Google flag that init stores on the shared instance, so events sent before init, or without
 * Google services, reach only the log. The enums turn their constant names into event names;
 * UserFlowEvent only carries a snake_case label and has no sending method here.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's event tracker. Events go to Firebase Analytics once init has run, with Google
 * services available, and always to the debug log. instance, AMPLITUDE and tracker are the one
 * tracker under the names the screens use.
 */
public final class Analytics {

    /**
     * All three fields point at the same object when the class loads; assigning a new object to
     * one of them later does not change the others.
     */
    public static Analytics instance = new Analytics();
    public static Analytics AMPLITUDE = instance;
    public static Analytics tracker = instance;

    public Context context;
    public boolean googleAvailable;

    public static Analytics getInstance() {
        return instance;
    }

    public static void init(Context context, boolean googleAvailable) {
        // Only the application context is kept, so the long-lived tracker does not hold on to the
        // caller's activity.
        instance.context = context.getApplicationContext();
        instance.googleAvailable = googleAvailable;
    }

    public static void trackEvent(String event) {
        send(event, null);
    }

    /**
     * The bundle holds exactly one string under the given key; a null value is stored as a null
     * string.
     */
    public static void trackEventWithParam(String event, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        send(event, params);
    }

    public static void trackAmplitudeEvent(String event) {
        send(event, null);
    }

    public static void trackAppsFlyerEvent(String event) {
        send(event, null);
    }

    public static void logEvent(String event) {
        send(event, null);
    }

    private static void send(String event, Bundle params) {
        // With no params the line is just the event name; otherwise it is the name, a space, and
        // the bundle's string form.
        Log.d("Analytics", params == null ? event : event + " " + params);
        // The context stays null until init runs, so this check is what keeps early events out of
        // Firebase.
        if (instance.context != null && instance.googleAvailable) {
            FirebaseAnalytics.getInstance(instance.context).logEvent(event, params);
        }
    }

    /**
     * Steps of the user's way through the app, sent under their label.
     */
    public enum AnalyticsEvent {
        AdminAppClose, AdminAppOpen,
        BrowseAddClients, BrowseAddPortfolio, BrowseClickInviteClients, BrowseCreateAppointment, BrowseDownloadSmsApp,
        MenuViewMenu,
        OnboardingRegistrationSuccess, OnboardingStep1SelectCountry, OnboardingStep1Success, OnboardingStep2SelectCountry,
        OnboardingStep3Success, OnboardingStep4Success, OnboardingStep5Success,
        SubscribeClickTry30Day, SubscribeCloseSubscribePopUp, SubscribeOpenSubscribePopUp, SubscribeOpenSubscribeScreen,
        SubscribeSelectPlan, SubscribeSubscribeSuccessful,
        WelcomeClickHelp, WelcomeClickSignIn, WelcomeClickSignUp, WelcomeSelectLanguage, WelcomeViewWelcomeScreen;

        /**
         * The constant name itself is the event name, e.g. OnboardingStep1Success is sent as
         * "OnboardingStep1Success".
         */
        public void sendEvent() {
            trackEvent(name());
        }

        public void track() {
            sendEvent();
        }

        /**
         * The same event is sent with its argument under the key "param"; sendEventWithValue uses
         * the key "value" instead.
         */
        public void sendEventWithParam(String param) {
            trackEventWithParam(name(), "param", param);
        }

        public void sendEventWithValue(String value) {
            trackEventWithParam(name(), "value", value);
        }
    }

    /**
     * Sign-in and sign-up milestones.
     */
    public enum UserFlowEvent {
        MasterAuthorization("master_authorization"),
        MasterAuthorizationSuccess("master_authorization_success"),
        MasterRegistrationConfirm("master_registration_confirm"),
        MasterRegistrationStart("master_registration_start"),
        MasterRegistrationSuccessful("master_registration_successful");

        /**
         * This is the snake_case form of the constant, e.g. "master_registration_start" for
         * MasterRegistrationStart.
         */
        public final String label;

        UserFlowEvent(String label) {
            this.label = label;
        }
    }

    public enum Event {
        WelcomeLanguageSuccess;

        /**
         * This sends "WelcomeLanguageSuccess" with the argument under the key "value".
         */
        public void log(String value) {
            trackEventWithParam(name(), "value", value);
        }
    }
}
