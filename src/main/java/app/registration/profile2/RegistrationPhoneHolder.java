/*
 * Sets up the phone-entry registration screen inside the view that BusBoundView inflates from the
 * layout returned by getLayoutId. The constructor adjusts the shared country/phone widget for this
 * screen and reports country selection to analytics through the widget's listener. It also turns
 * the whole privacy-policy text into one white link that opens a WebViewActivity.
 */
package app.registration.profile2;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.analytics.Analytics;
import app.util.AppUtils;

import ru.dalvetix.model.Country;
import ru.dalvetix.screens.WebViewActivity;
import ru.dalvetix.screens.registration.view.RegistrationCountryPhoneView;
import ru.dalvetix.view.CountryPhoneView;
import ui.registration.fragment.BusBoundView;

public class RegistrationPhoneHolder extends BusBoundView {

    public RegistrationCountryPhoneView countryPhoneView;

    public RegistrationPhoneHolder(Fragment fragment, ViewGroup container) {
        super(fragment, container);

        countryPhoneView = (RegistrationCountryPhoneView) rootView.findViewById(R.id.country_phone);
        // shift is 8 dp as returned by AppUtils.dpToPx, cast to int. The flag's left margin and
        // the input's left padding each get half of it, so a result of 16 px gives 8 px to each.
        int shift = (int) AppUtils.dpToPx(8, countryPhoneView.getContext());
        // The call button inside the shared phone widget is hidden on this screen.
        countryPhoneView.findViewById(R.id.call_button).setVisibility(View.GONE);
        // The cast assumes the flag's layout params are LinearLayout params, otherwise a
        // ClassCastException follows.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) countryPhoneView.flagView.getLayoutParams();
        layoutParams.setMargins(shift / 2, 0, 0, 0);
        countryPhoneView.phoneInput.setPadding(shift / 2,0,0,0);
        // Only country changes are acted on; phone edits reach onPhoneChanged, which does nothing
        // here.
        countryPhoneView.setPhoneChangedAnalyticsListener(new CountryPhoneView.PhoneAnalyticsListener() {
            @Override
            public void onPhoneChanged(CountryPhoneView.FullPhone fullPhone) {

            }

            @Override
            public void onCountryChanged(Country selectedCountry) {
                // Sends the selected country's name as the event parameter, so a null country
                // would throw here.
                Analytics.AnalyticsEvent.OnboardingStep2SelectCountry.sendEventWithParam(selectedCountry.name);
            }
        });

        TextView privacyPolicyView = (TextView) rootView.findViewById(R.id.reg_privacy_policy);
        SpannableString spannableString = new SpannableString(privacyPolicyView.getText());

        // A tap opens WebViewActivity through the fragment and passes the policy address under the
        // url_extra key.
        ClickableSpan clickablePartClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
                intent.putExtra("url_extra", "https://shop.example/privacy_policy");
                fragment.startActivity(intent);
            }
        };

        // Both spans run from 0 to the text's length, so the whole view acts as one link; flags 0
        // are used for both.
        spannableString.setSpan(clickablePartClickableSpan, 0, spannableString.length(), 0);

        ForegroundColorSpan foregroundColorSpanWhite = new ForegroundColorSpan(Color.WHITE);

        spannableString.setSpan(foregroundColorSpanWhite, 0, spannableString.length(), 0);
        privacyPolicyView.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the span would not
        // react.
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_registration_2;
    }

}
