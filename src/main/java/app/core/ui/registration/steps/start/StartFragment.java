package app.core.ui.registration.steps.start;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leeloostore.R;

import java.util.HashMap;

import app.api.callbacks.RequestManager;
import app.registration.RegistrationData;
import app.registration.RegistrationFlowController;
import app.registration.profile2.RegistrationPhoneHolder;
import app.util.AppUtils;
import bus.core.EventBus;
import bus.core.BusMessage;
import ui.registration.fragment.RegistrationFragmentBase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.registration.activity.RegistrationFlowActivity;
import ru.dalvetix.view.CountryPhoneView;

/**
 * Step 1 of the sign-up flow: the master's phone. Saving it (registration status "2") makes the
 * server send the confirmation code, and the flow moves on to the code step (2).
 */
public class StartFragment extends RegistrationFragmentBase {

    public RegistrationPhoneHolder phoneHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bus is resolved before the holder is built, as in the other steps.
        resolveBus();
        phoneHolder = new RegistrationPhoneHolder(this, container);
        hooks.add(phoneHolder);

        // A phone entered earlier is shown again when the user comes back to this step.
        Master master = GlobalData.getInstance().getMaster();
        if (master != null && !TextUtils.isEmpty(master.getPhone())) {
            phoneHolder.countryPhoneView.setPhoneNumber(master.getPhone(), master.country_code);
        }

        phoneHolder.rootView.findViewById(R.id.btn_reg_continue).setOnClickListener(v -> submitPhone());
        return phoneHolder.rootView;
    }

    public final void submitPhone() {
        CountryPhoneView.FullPhone phone = phoneHolder.countryPhoneView.getFullPhone();
        if (TextUtils.isEmpty(phone.number)) {
            AppUtils.showToast(getActivity(), R.string.error_message_error_422_wrong_phone);
            return;
        }

        // The profile request sends these fields as they are, so the stored values go along.
        HashMap<String, String> params = new HashMap<>();
        Master master = GlobalData.getInstance().getMaster();
        if (master != null) {
            params.put("first_name", master.first_name);
            params.put("last_name", master.last_name);
            params.put("website", master.website);
            params.put("address", master.address);
        }
        params.put("moiprofi_nickname", phone.number);
        params.put("phone", phone.number);
        params.put("country_code", phone.countryCode);
        params.put("registration_status", "2");

        RegistrationData model = ((RegistrationFlowActivity) getActivity()).model;
        model.phone = phone.number;
        model.countryCode = phone.countryCode;

        RequestManager.getInstance().putMasterProfile(params, new Callback<Master>() {
            @Override
            public void success(Master saved, Response response) {
                RequestManager.getInstance().saveUser(saved);
                GlobalData.getInstance().setMaster(saved);
                // Nothing moves once the screen is gone.
                if (bus != null && getActivity() != null) {
                    BusMessage message = new RegistrationFlowController.StepNavigation(2);
                    AppUtils.forEach(bus.listeners, listener -> EventBus.dispatch(message, listener));
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
