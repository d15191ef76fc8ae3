/*
 * Password recovery screen holding a country-aware phone field and a recover button. onCreateView
 * attaches clickListener to the button, so the listener has to be assigned before the view is
 * created, because it is read only then. onViewCreated prefills the phone from the device number,
 * falling back to an empty number with "RU", then records the start event and clears the
 * RequestManager session. onPause hides the keyboard.
 */
package app.client.ui;

import androidx.core.util.Pair;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import ru.dalvetix.view.CountryPhoneView;
import ru.dalvetix.view.TransparentButton;

public class PasswordRecoverFragment  extends Fragment {

    public View.OnClickListener clickListener;

    public CountryPhoneView phoneView;
    public TransparentButton recoverButton;

    public PasswordRecoverFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String phoneFormatted = AppUtils.getPhoneNumber(PasswordRecoverFragment.this.getActivity());
        if (!TextUtils.isEmpty(phoneFormatted)) {
            // The pair is used as country letter code first and number second, matching the
            // setPhone and setCountryLetterCode calls below.
            Pair<String, String> country = AppUtils.parsePhone(PasswordRecoverFragment.this.getActivity(), phoneFormatted, null);

            phoneView.setPhone(country.second, country.first);
            phoneView.setCountryLetterCode(country.first);
        } else {
            phoneView.setPhone("", "RU");
            phoneView.setCountryLetterCode("RU");
        }

        Analytics.instance.trackEvent("PasswordRecoverFragment.start");

        RequestManager.getInstance().clearSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recover, null);

        phoneView = (CountryPhoneView) rootView.findViewById(R.id.country_phone_view);
        recoverButton = (TransparentButton) rootView.findViewById(R.id.recover_button_recover);

        recoverButton.setOnClickListener(clickListener);

        return rootView;
    }

    @Override
    public void onPause() {
        phoneView.hideKeyboard();

        super.onPause();
    }
}
