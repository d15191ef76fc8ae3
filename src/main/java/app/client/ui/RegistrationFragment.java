/*
 * Collects registration input (email, password twice, country and, in the customer app, a name)
 * and turns it into request parameters. buildRegistrationData checks the fields in order, shows a
 * toast and returns null at the first failure, and otherwise saves the email in preferences and
 * returns the map. The country comes from CountryActivity through onActivityResult or, at first,
 * from a currency lookup keyed by a default country code. In the master app the screen also shows
 * a linked hint and a clickable user agreement.
 */
package app.client.ui;

import androidx.core.util.Pair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;
import app.api.callbacks.ImagePicker;
import app.util.AppUtils;
import app.input.filter.SimpleTextWatcher;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Country;
import ru.dalvetix.screens.CountryActivity;
import ru.dalvetix.screens.WebViewActivity;
import ru.dalvetix.view.FontedEditTextView;
import ru.dalvetix.view.TransparentButton;

public class RegistrationFragment extends Fragment {

    public FontedEditTextView nameField, emailField, passwordField, passwordRepeatField;
    public TextView agreementView, countryNameView, masterHintView;
    public ImageView countryFlagView;
    public ViewGroup countryContainer;

    /**
     * Read once in onCreateView to wire the sign-up button, so it must be assigned before the view
     * is created.
     */
    public View.OnClickListener continueClickListener;
    /**
     * Null until a country is chosen; buildRegistrationData stops without it, and
     * showSelectedCountry needs it set.
     */
    public Country selectedCountry = null;

    public Map<String, String> buildRegistrationData() {
        Analytics.trackAmplitudeEvent("RegistrationFragment_click_registration");
        String password = passwordField.getText().toString();
        String repeatPassword = passwordRepeatField.getText().toString();
        String email = emailField.getText().toString().trim().replace(" ", "");

        // The name is checked and sent only in the customer app; otherwise the field is
        // ignored.
        if (SalonApp.instance.isCustomer()) {
            if (AppUtils.isEmpty(nameField)) {
                AppUtils.showToast(getActivity(), R.string.registration_toast_text_empty);
                return null;
            }
        }
        // Checks run in order: any empty field, then email format, then password mismatch, then
        // missing country; only the first failure is shown.
        if (AppUtils.isEmpty(passwordField) || AppUtils.isEmpty(emailField) ||
            AppUtils.isEmpty(passwordRepeatField)) {
            AppUtils.showToast(getActivity(), R.string.registration_toast_text_empty);
            return null;
        } else if (!AppUtils.isValidEmail(email, false)) {
            AppUtils.showToast(getActivity(), getResources().getString(R.string.error_message_error_email));
            return null;
        } else if (!password.equals(repeatPassword)) {
            AppUtils.showToast(getActivity(), R.string.registration_toast_passwords_not_equal);
            return null;
        }

        if (selectedCountry == null) {
            AppUtils.showToast(getActivity(), R.string.profile_select_country_alert);
            return null;
        }

        HashMap<String, String> params = new HashMap<String, String>();

        // The email, and for customers the name, are saved as soon as validation passes; apply
        // writes them in the background.
        SharedPreferences prefs =
                getActivity().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit()
                .putString("last_user_email", email);

        if (SalonApp.instance.isCustomer()) {
            params.put("name", nameField.getText().toString());
            editor.putString("customer_name", nameField.getText().toString());
        }
        editor.apply();

        // Keys sent are email, password, password_confirmation and country (the country id), with
        // name added only for customers.
        params.put("email", email);
        params.put("password", passwordField.getText().toString());
        params.put("password_confirmation", passwordRepeatField.getText().toString());
        params.put("country", selectedCountry.id);
        return params;
    }

    public final void showSelectedCountry() {
        // The flag image is looked up by the selected country's id.
        countryNameView.setText(selectedCountry.name);
        countryFlagView.setVisibility(View.VISIBLE);
        countryFlagView.setImageResource(ImagePicker.getFlagResource(selectedCountry.id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_registration, container, false);

        nameField = (FontedEditTextView) view.findViewById(R.id.frag_reg_ed_name);
        emailField = (FontedEditTextView) view.findViewById(R.id.frag_reg_ed_email);
        passwordField = (FontedEditTextView) view.findViewById(R.id.frag_reg_ed_pass);
        passwordRepeatField = (FontedEditTextView) view.findViewById(R.id.frag_reg_ed_pass_repeat);
        masterHintView = (TextView) view.findViewById(R.id.are_you_master_hint);
        agreementView = (TextView) view.findViewById(R.id.user_agreement);
        TransparentButton signUpBtn = (TransparentButton) view.findViewById(R.id.btn_reg_continue);
        signUpBtn.setOnClickListener(continueClickListener);

        countryContainer = (ViewGroup) view.findViewById(R.id.registration_country_selection_layout);
        countryNameView = (TextView) view.findViewById(R.id.registration_country);
        countryFlagView = (ImageView) view.findViewById(R.id.registration_country_flag);

        if (selectedCountry != null) {
            showSelectedCountry();
        }

        if (SalonApp.instance.isMaster()) {
            SpannableString text =
                    new SpannableString(getString(R.string.registration_are_you_master));
            // Finds the marker text inside the hint and turns that range into a green link that
            // opens a store listing in WebViewActivity.
            final int[] range =
                    AppUtils.findMarker(text.toString(), getString(R.string.marker_registration_client_app));
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    i.putExtra("url_extra", "https://play.google.com/store/apps/details?id=com.example.bookings");
                    startActivity(i);
                }
            }, range[0], range[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)),
                    range[0], range[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            masterHintView.setMovementMethod(LinkMovementMethod.getInstance());
            masterHintView.setText(text);

            // The agreement link is built from the layout's own text, so its position depends on
            // that text's length.
            SpannableString ss = new SpannableString(agreementView.getText());

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Analytics.instance.trackEvent("RegistrationFragment.User_agreement.start");
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://app.example/user_agreement")));
                }
            };

            // the link covers the trailing part of the agreement text, except its last character
            int start = ss.length() - 28;
            // The text needs at least 28 characters, or setSpan rejects the negative start; for a
            // 100-character text the span covers indices 72 to 98.
            ss.setSpan(clickableSpan,
                    start, ss.length() - 1, 0);

            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), start,
                    ss.length() - 1, 0);

            agreementView.setText(ss);

            agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            masterHintView.setVisibility(View.GONE);
        }
        // Runs on every layout pass, so it scrolls again each time the keyboard seems to be open.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                // Height hidden below the visible frame: with a 2000-pixel root and a visible
                // bottom at 1200 the difference is 800, above the 300-pixel threshold.
                int heightDiff = view.getRootView().getHeight() - (r.bottom);
                // keyboard is shown: scroll the form so the focused fields stay visible
                if (heightDiff > view.getRootView().getHeight() * 0.15) {
                    ScrollView scroll = (ScrollView) view.findViewById(R.id.scroll);
                    // Scrolls down by the full view height, moving toward the end of the form.
                    scroll.smoothScrollBy(0, view.getHeight());
                }
            }
        });

        // Without a chosen country a default code is worked out: the code from AppUtils if there
        // is one, else the locale country in upper case, and "US" when the resolved code is empty.
        if (selectedCountry == null) {
            String countryCode = AppUtils.getCountryCode(getContext());
            Pair<String, String> mastersCountry;
            if (!TextUtils.isEmpty(countryCode)) {
                mastersCountry = AppUtils.resolveCountryCodes(getContext(), countryCode, null);
            } else {
                countryCode = Locale.getDefault().getCountry().toUpperCase();
                mastersCountry = new Pair<>(countryCode, "");
            }

            String mastersCountryCode = "US";
            if (!TextUtils.isEmpty(mastersCountry.first)) {
                mastersCountryCode = mastersCountry.first;
            }

            // The currency request's result goes to CountryLookupCallback together with the
            // default code.
            RequestManager.getInstance().getCurrencies(new CountryLookupCallback(this, mastersCountryCode));
        } else {
            showSelectedCountry();
        }

        // Each text change in these fields tracks an analytics event carrying only its name.
        emailField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged() {
                Analytics.trackAmplitudeEvent("RegistrationFragment_text_email");
            }
        });

        passwordField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged() {
                Analytics.trackAmplitudeEvent("RegistrationFragment_text_password");
            }
        });

        passwordRepeatField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged() {
                Analytics.trackAmplitudeEvent("RegistrationFragment_text_password_repeat");
            }
        });


        countryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackAmplitudeEvent("RegistrationFragment_click_country_selection");
                // 4924 is the request code of the country selection
                CountryActivity.startForResult(RegistrationFragment.this, 4924);
            }
        });

        Analytics.instance.trackEvent("RegistrationFragment.start");

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful country pick with request code 4924 is handled; a canceled pick keeps
        // the previous country.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4924) {
                selectedCountry = CountryActivity.getCountryFromIntent(data);
                showSelectedCountry();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Analytics.trackAmplitudeEvent("RegistrationFragment_attach");
    }

    @Override
    public void onDetach() {
        Analytics.trackAmplitudeEvent("RegistrationFragment_detach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard for each input field before the fragment pauses, so it does not
        // stay open over the next screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordRepeatField.getWindowToken(), 0);
        super.onPause();
    }
}
