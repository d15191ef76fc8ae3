package app.core.screens.registration.phone;

import app.input.filter.SimpleTextWatcher;

import ru.dalvetix.screens.registration.view.RegistrationCountryPhoneView;

/**
 * Tells the phone view's listener about every edit of the number, with the full phone (country
 * code and number). The analytics listener is told separately, by PhoneChangeNotifier.
 */
public class PhoneWatcher extends SimpleTextWatcher {
    public final RegistrationCountryPhoneView view;

    public PhoneWatcher(RegistrationCountryPhoneView view) {
        this.view = view;
    }

    @Override
    public void onTextChanged() {
        if (view.phoneChangedListener != null)
            view.phoneChangedListener.onPhoneChanged(view.getFullPhone());
    }
}
