/*
 * Builds the phone login screen and keeps it in step with the shared resend countdown.
 * onCreateView wires a login button and an optional action-bar button to an externally supplied
 * loginClickListener, and turns the help text into a link that opens an email chooser.
 * onViewCreated fills in the country and number, registers with ResendTimer and clears the request
 * session. The timer callbacks then show, update or hide the waiting text until onDetach
 * unregisters the fragment.
 */
package app.ui.login;

import androidx.core.util.Pair;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leeloostore.R;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;
import app.client.ui.BaseFragment;
import app.util.AppUtils;

import ru.dalvetix.view.CountryPhoneView;

public class PhoneLoginFragment extends BaseFragment implements ResendTimer.TimerListener {

    public static final String TAG = PhoneLoginFragment.class.getCanonicalName() + ".TAG";

    public CountryPhoneView countryPhoneView;
    public TextView resendView;
    /**
     * Set from outside; while it is null, taps on either login button do nothing.
     */
    public View.OnClickListener loginClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_phone, null);
        countryPhoneView = (CountryPhoneView) view.findViewById(R.id.country_phone_view);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are forwarded only when no resend countdown is running.
                if (loginClickListener != null && ResendTimer.instance.isFinished()) loginClickListener.onClick(v);
            }
        };

        view.findViewById(R.id.customer_phone_login).setOnClickListener(clickListener);

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            TextView closeButton = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_login_button, null);
            closeButton.setText(R.string.phone_login_close);
            closeButton.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
            actionBar.setCustomView(closeButton);
            actionBar.setDisplayShowCustomEnabled(true);

            // The action-bar button shares the same gated handler as the login button.
            closeButton.setOnClickListener(clickListener);
        }

        TextView helpTextView = (TextView) view.findViewById(R.id.customer_login_help);
        resendView = (TextView) view.findViewById(R.id.tv_send_again);
        SpannableString helpString = new SpannableString(helpTextView.getText());
        // The clickable span and the color span both cover the whole help text. LinkMovementMethod
        // is needed for the span to receive taps.
        helpString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                logAnalyticsEvent("Pomosh", "Помощь");
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle the
                // mailto scheme.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "info@company.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_with)));
            }
        }, 0, helpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helpString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), 0, helpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helpTextView.setMovementMethod(LinkMovementMethod.getInstance());
        helpTextView.setText(helpString);

        Analytics.instance.trackEvent("LoginFragmentPhone.start");
        return view;
    }

    @Override
    public String getScreenName() {
        return "LoginFragmentPhone";
    }

    @Override
    public void onDetach() {
        // Unregistering stops the shared timer from updating the views of a detached fragment.
        ResendTimer.instance.listeners.remove(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The number comes first from AppUtils.getPhoneNumber, then from the phone rows of the
        // device owner's profile contact, and otherwise stays empty.
        String phone = AppUtils.getPhoneNumber(getActivity());
        if (TextUtils.isEmpty(phone)) {
            String[] PHONES_PROJECTION = new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.Data.DATA1, ContactsContract.Data.IS_PRIMARY, ContactsContract.Data.PHOTO_URI, ContactsContract.Data.MIMETYPE};
            Cursor phonesCursor = getActivity().getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                    PHONES_PROJECTION,
                    ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    "is_primary DESC");
            if (phonesCursor != null) {
                phone = "";
                // Column 4 of the projection is Data.DATA1. The loop leaves phone holding the
                // value from the last row it reads, or empty if there are no rows.
                while (phonesCursor.moveToNext())
                    phone = phonesCursor.getString(4);
                phonesCursor.close();
            } else {
                phone = "";
            }

        }
        if (!TextUtils.isEmpty(phone)) {
            // The pair's first value is used as the country letter code and its second as the
            // number.
            Pair phoneData = AppUtils.parsePhone(getActivity(), phone, null);
            countryPhoneView.setPhone((String) phoneData.second, (String) phoneData.first);
            countryPhoneView.setCountryLetterCode((String) phoneData.first);
        } else {
            // With no number found, the view starts empty with RU as the country.
            countryPhoneView.setPhone("", "RU");
            countryPhoneView.setCountryLetterCode("RU");
        }
        // addListener calls onStarted or onFinished at once, and both use resendView, so this call
        // must run after onCreateView has found that view.
        ResendTimer.instance.addListener(this);

        RequestManager.getInstance().clearSession();
    }

    @Override
    public void onStarted(int timeoutSeconds) {
        resendView.setVisibility(View.VISIBLE);
        // The wait string takes the seconds as its format argument.
        resendView.setText(getString(R.string.registration_customer_confirm_phone_bottom_subtitle_wait, timeoutSeconds));
    }

    @Override
    public void onTick(int remainingTimeSeconds) {
        resendView.setText(getString(R.string.registration_customer_confirm_phone_bottom_subtitle_wait, remainingTimeSeconds));
    }

    @Override
    public void onFinished() {
        resendView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Hides the phone field's keyboard whenever the screen pauses.
        countryPhoneView.hideKeyboard();
        super.onPause();
    }
}
