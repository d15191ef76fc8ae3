package ui.registration.step;

import app.analytics.Analytics;
import bus.core.EventBus;
import bus.core.BusMessage;
import app.registration.RegistrationFlowController;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Result of saving the registration step. On success every listener on the owner's bus is asked to
 * move to step 4. This requires the owner's boundBus to be attached.
 */
public class RegistrationCallback implements Callback<Object> {

    public final KindSelectionView owner;

    @Override
    public void success(Object o, Response response) {
        final BusMessage message = new RegistrationFlowController.StepNavigation(4);
        AppUtils.forEach(owner.boundBus.listeners, listener -> EventBus.dispatch(message, listener));
        Analytics.AnalyticsEvent.OnboardingStep3Success.sendEvent();
    }

    @Override
    public void failure(RetrofitError retrofitError) {

    }

    public RegistrationCallback(KindSelectionView owner) {
        this.owner = owner;
    }
}
