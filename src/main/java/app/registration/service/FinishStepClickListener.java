/*
 * Click handler for the services step's continue button: it sets the master's registration status
 * to 5 and saves the master. On success it sends a StepNavigation(5) message to every listener on
 * the services page's bus, then an analytics event.
 */
package app.registration.service;

import android.view.View;

import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import bus.core.EventBus;
import bus.core.BusMessage;
import app.registration.RegistrationFlowController;
import ui.registration.fragment.BusBoundView;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

/**
 * Attached by ServicesLoadCallback only after getMe answers.
 */
public class FinishStepClickListener implements View.OnClickListener
{
	public final ServicesLoadCallback callback;

	public FinishStepClickListener(ServicesLoadCallback servicesLoadCallback)
	{
		this.callback = servicesLoadCallback;
	}

	@Override public void onClick(View v)
	{
		Master master = GlobalData.getInstance().getMaster();
		// The status is written to the shared master object in GlobalData before the request, so
		// it stays set even if the save fails.
		master.registration_status = "5";
		RequestManager.getInstance().putUser(master, new Callback<Object>()
		{
			@Override
			public void success(Object o, Response response)
			{
				BusBoundView page = callback.page;
				BusMessage message = new RegistrationFlowController.StepNavigation(5);
				// Step 5 is sent only when the page still has a bus.
				AppUtils.ifNotNull(page.boundBus, bus -> {
					// Each listener receives the same message object through EventBus.dispatch.
					AppUtils.forEach(bus.listeners, listener -> EventBus.dispatch(message, listener));
				});
				Analytics.AnalyticsEvent.OnboardingStep4Success.sendEvent();
			}

			@Override
			public void failure(RetrofitError error)
			{
			}
		});
	}
}
