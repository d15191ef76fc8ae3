/*
 * Finishes the confirmation step after the registration-status update succeeds. It hides the soft
 * keyboard when the fragment still has an activity with a focused view, then sends
 * StepNavigation(3) to each listener of the confirm holder's bound bus.
 */
package l.a.m.f3.d.registration.confirm;

import app.registration.RegistrationFlowController;
import bus.core.EventBus;
import bus.core.BusMessage;
import app.util.AppUtils;
import ru.dalvetix.model.Master;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ui.registration.fragment.BusBoundView;

public class RegistrationStatusCallback implements Callback<Master> {

    public final ConfirmCodeCallback holder;

    public RegistrationStatusCallback(ConfirmCodeCallback confirmCodeCallback) {
        this.holder = confirmCodeCallback;
    }

    @Override
    public void success(Master master, Response response) {
        // These checks skip hiding the keyboard when the fragment is detached or no view has
        // focus.
        if (holder.fragment.getActivity() != null) {
            if (holder.fragment.getActivity().getCurrentFocus() != null) {
                AppUtils.hideKeyboard(holder.fragment.getActivity(), holder.fragment.getActivity().getCurrentFocus());
            }
        }
        BusBoundView confirmHolder = holder.confirmHolder;
        BusMessage message = new RegistrationFlowController.StepNavigation(3);
        AppUtils.ifNotNull(confirmHolder.boundBus, bus -> {
            AppUtils.forEach(bus.listeners, listener -> EventBus.dispatch(message, listener));
        });
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
