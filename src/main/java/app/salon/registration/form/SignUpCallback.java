/*
 * Receives the sign-up result for RegistrationSubmitHolder. Success records the
 * OnboardingStep1Success analytics event and broadcasts on the holder's bus, while failure does
 * nothing here.
 */
package app.salon.registration.form;

import app.analytics.Analytics;
import app.registration.RegistrationFlowController;
import app.util.AppUtils;

import bus.core.EventBus;
import bus.core.BusMessage;
import bus.host.DefaultBusHost;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.User;

/**
 * On success, advances the flow with StepNavigation(1), the same event as the logged-in shortcut in
 * RegistrationSubmitHolder.
 */
public class SignUpCallback implements Callback<User> {

    /**
     * Supplies the bus whose listeners receive the navigation event.
     */
    public final RegistrationSubmitHolder holder;

    public SignUpCallback(RegistrationSubmitHolder holder) {
        this.holder = holder;
    }

    @Override
    public void success(User user, Response response) {
        Analytics.AnalyticsEvent.OnboardingStep1Success.sendEvent();
        DefaultBusHost host = holder;
        BusMessage event = new RegistrationFlowController.StepNavigation(1);
        AppUtils.forEach(host.bus.listeners, member -> EventBus.dispatch(event, member));
    }

    @Override
    public void failure(RetrofitError retrofitError) {
    }
}
