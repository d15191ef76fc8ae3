/*
 * Handles the continue button of the first registration step. If the user is logged in and the
 * email still equals the last saved email, it skips sign-up and broadcasts StepNavigation(1).
 * Otherwise it saves the email, builds the sign-up parameters and runs a RegistrationRunnable
 * whose SignUpCallback advances the flow on success. The country sent comes from the
 * CountrySelectedEvent handler.
 */
package app.salon.registration.form;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.HashMap;

import app.api.callbacks.RegistrationRunnable;
import app.api.callbacks.RequestManager;
import app.registration.RegistrationFlowController;
import app.util.AppUtils;

import bus.core.EventBus;
import bus.core.EventHandler;
import bus.core.BusMessage;
import bus.host.DefaultBusHost;

import rx.functions.Action1;

import ru.dalvetix.model.Country;

public class RegistrationSubmitHolder extends DefaultBusHost {

    public EditText emailField;
    public EditText passwordField;
    public EditText passwordRepeatField;

    public View continueButton;
    public Fragment fragment;
    /**
     * Null until a CountrySelectedEvent arrives. It is dereferenced on submit, and
     * RegistrationFormHolder enables the button only after receiving that same event.
     */
    public Country country;

    public RegistrationSubmitHolder(Fragment fragment, View rootView) {
        this.fragment = fragment;
        emailField = (EditText) rootView.findViewById(R.id.frag_reg_ed_email);
        passwordField = (EditText) rootView.findViewById(R.id.frag_reg_ed_pass);
        passwordRepeatField = (EditText) rootView.findViewById(R.id.frag_reg_ed_pass_repeat);

        View continueButton = rootView.findViewById(R.id.btn_reg_continue);
        this.continueButton = continueButton;
        continueButton.setOnClickListener(view -> {
            // Read at click time, so it reflects the most recent save.
            String lastEmail = fragment.getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).getString("last_user_email", "");
            if (RequestManager.getInstance().isLoggedIn() && lastEmail.equals(emailField.getText().toString())) {
                BusMessage event = new RegistrationFlowController.StepNavigation(1);
                AppUtils.forEach(bus.listeners, member -> EventBus.dispatch(event, member));
            } else {
                HashMap params = new HashMap();

                this.fragment.getActivity().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit().putString("last_user_email", emailField.getText().toString()).apply();
                String email = emailField.getText().toString().toLowerCase();
                // Request fields: the lowercased email, both password fields as typed, and the
                // country's id.
                params.put("email", email);
                params.put("password", passwordField.getText().toString());
                params.put("password_confirmation", passwordRepeatField.getText().toString());
                params.put("country", country.id);
                this.fragment.getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit().putString("last_user_email", email).commit();
                RequestManager manager = RequestManager.getInstance();
                SignUpCallback success = new SignUpCallback(this);
                if (manager == null) {
                    throw null;
                }
                // The progress indicator is shown before the request is started.
                AppUtils.showProgress(false);
                RegistrationRunnable r = new RegistrationRunnable(manager, params, success);
                r.run();
            }
        });

        // Keeps the latest broadcast country for the request above.
        router.handlers.put(CountrySelectionHolder.CountrySelectedEvent.class, new EventHandler<>(CountrySelectionHolder.CountrySelectedEvent.class, (Action1<CountrySelectionHolder.CountrySelectedEvent>) event -> {
            country = event.country;
        }));
    }
}
