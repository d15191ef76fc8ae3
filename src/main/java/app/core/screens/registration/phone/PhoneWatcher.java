package app.core.screens.registration.phone;

import android.text.Editable;
import android.text.TextWatcher;

import ru.dalvetix.screens.registration.view.RegistrationCountryPhoneView;

/**
 * Tells the phone view's listener about every edit of the number, with the full phone (country
 * code and number). The analytics listener is told separately, by PhoneChangeNotifier.
 */
public class PhoneWatcher implements TextWatcher {
    public final RegistrationCountryPhoneView view;

    public PhoneWatcher(RegistrationCountryPhoneView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (view.phoneChangedListener != null)
            view.phoneChangedListener.onPhoneChanged(view.getFullPhone());
    }
}
