/*
 * Forwards each text change in the phone field to the widget's analytics listener, passing the
 * full phone from getFullPhone; when no listener is set, the change is ignored.
 */
package l.a.m.f3.phone.slide;

import app.input.filter.SimpleTextWatcher;

import ru.dalvetix.screens.registration.view.RegistrationCountryPhoneView;

public class PhoneChangeNotifier extends SimpleTextWatcher {

    public final RegistrationCountryPhoneView phoneView;

    public PhoneChangeNotifier(RegistrationCountryPhoneView phoneView) {
        this.phoneView = phoneView;
    }

    @Override
    public void onTextChanged() {
        if (phoneView.phoneChangedAnalyticsListener != null)
            phoneView.phoneChangedAnalyticsListener.onPhoneChanged(phoneView.getFullPhone());
    }
}
