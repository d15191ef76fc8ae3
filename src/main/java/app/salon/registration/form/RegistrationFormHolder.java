/*
 * Validates the email and the two password fields and enables the continue button only when every
 * validator passes and a country has arrived through CountrySelectedEvent. The email field is
 * prefilled with the last email saved in preferences. Validators re-trigger each other because the
 * password check also depends on the email.
 */
package app.salon.registration.form;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import bus.core.EventHandler;
import bus.host.DefaultBusHost;

import rx.functions.Action1;
import rx.functions.Func0;

import ru.dalvetix.model.Country;
import ru.dalvetix.screens.registration.utils.InputValidator;

public class RegistrationFormHolder extends DefaultBusHost {

    public ArrayList<InputValidator> validators = new ArrayList<>();

    public EditText emailField;
    public EditText passwordField;
    public EditText passwordRepeatField;

    /**
     * Read once at construction, with an empty default; later writes to preferences are not seen
     * here.
     */
    public String lastEmail;
    public View continueButton;
    public ScrollView scrollView;
    public Country selectedCountry;

    public RegistrationFormHolder(Fragment fragment, View rootView) {
        lastEmail = fragment.getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).getString("last_user_email", "");
        emailField = (EditText) rootView.findViewById(R.id.frag_reg_ed_email);
        passwordField = (EditText) rootView.findViewById(R.id.frag_reg_ed_pass);
        passwordRepeatField = (EditText) rootView.findViewById(R.id.frag_reg_ed_pass_repeat);
        continueButton = rootView.findViewById(R.id.btn_reg_continue);
        scrollView = (ScrollView) rootView.findViewById(com.facebook.R.id.scrollView);

        emailField.setText(lastEmail);
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // After a 500 ms delay the scroll view moves to a fixed offset of 155 dp.
                    emailField.postDelayed(() -> {
                        scrollView.scrollTo(0, (int) AppUtils.dpToPx(155.0F, scrollView.getContext()));
                    }, 500L);
                }
            }
        });

        InputValidator emailValidator = new InputValidator(fragment, emailField,
                () -> AppUtils.isValidEmail(emailField.getText(), false)
        );
        validators.add(emailValidator);

        InputValidator repeatValidator;
        InputValidator passwordValidator;
        // Passes if the user is logged in and the email equals lastEmail, even with empty
        // passwords, or if the password is non-empty and equals the repeat. For example
        // "abc"/"abc" passes and "abc"/"abd" fails unless the logged-in shortcut holds.
        Func0 passwordEmailChecker = () -> ((RequestManager.getInstance().isLoggedIn() && lastEmail.equals(emailField.getText().toString())) || (passwordField.getText().length() > 0 && passwordField.getText().toString().equals(passwordRepeatField.getText().toString())));

        // Both password validators share the checker. Their second condition requires both
        // password fields to be non-empty.
        validators.add(passwordValidator = new InputValidator(fragment, passwordField,
                passwordEmailChecker,
                () -> passwordRepeatField.getText().length() > 0 && passwordField.getText().length() > 0
        ));
        validators.add(repeatValidator = new InputValidator(fragment, passwordRepeatField,
                passwordEmailChecker,
                () -> passwordRepeatField.getText().length() > 0 && passwordField.getText().length() > 0
        ));
        // The email affects the password check, so an email change reschedules both password
        // validators. Password and repeat reschedule each other, and every path refreshes the
        // button.
        emailValidator.onValidated = () -> {
            repeatValidator.scheduleValidation();
            passwordValidator.scheduleValidation();
            updateContinueButton();
        };
        passwordValidator.onValidated = () -> {
            repeatValidator.scheduleValidation();
            updateContinueButton();
        };
        repeatValidator.onValidated = () -> {
            passwordValidator.scheduleValidation();
            updateContinueButton();
        };

        // Stores the country and re-evaluates the continue button.
        router.handlers.put(CountrySelectionHolder.CountrySelectedEvent.class, new EventHandler<>(CountrySelectionHolder.CountrySelectedEvent.class, (Action1<CountrySelectionHolder.CountrySelectedEvent>) event -> {
            selectedCountry = event.country;
            updateContinueButton();
        }));

        // Runs once at construction; the button starts disabled because selectedCountry is still
        // null.
        updateContinueButton();
    }

    public final void updateContinueButton() {
        // ANDs all validators. An empty list would give true.
        Boolean valid = true;
        for (InputValidator validator : validators) {
            valid = combineValidity(validator, valid);
        }
        continueButton.setEnabled(valid.booleanValue() && selectedCountry != null);
    }

    public static Boolean combineValidity(InputValidator validator, Boolean valid) {
        // isValid is evaluated before the accumulated value, so every validator is queried even
        // after one has failed.
        return validator.isValid() && valid;
    }

}
