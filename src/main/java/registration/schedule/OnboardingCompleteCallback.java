/*
 * Retrofit callback for the user update sent when the schedule step is continued. On success it
 * sends a navigation message for step 6 to each listener on the owner's bound bus, then records
 * the onboarding step-5 success event; failure does nothing.
 */
package registration.schedule;

import app.analytics.Analytics;
import app.registration.RegistrationFlowController;
import app.util.AppUtils;
import bus.core.EventBus;
import bus.core.BusMessage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OnboardingCompleteCallback implements Callback<Object> {
    public final RegistrationScheduleStep owner;

    @Override public void success(final Object clientResponse, final Response response) {
        final BusMessage message = new RegistrationFlowController.StepNavigation(6);
        // With no bound bus the dispatch is skipped, but the analytics event below is still sent.
        AppUtils.ifNotNull(owner.boundBus, bus -> {
            AppUtils.forEach(bus.listeners, listener -> EventBus.dispatch(message, listener));
        });
        Analytics.AnalyticsEvent.OnboardingStep5Success.sendEvent();
    }

    @Override public void failure(RetrofitError error){}

    public OnboardingCompleteCallback(final RegistrationScheduleStep owner) {
        this.owner = owner;
    }
}
