/*
 * Drives the confirmation-code step of registration. The constructor shows the phone being
 * confirmed in a compact disabled widget, links the tail of the help text to support, enables
 * Continue once the code has four or more characters, and wires up resend and submit. Resend and
 * the countdown text rely on the shared ResendTimer, whose callbacks this class receives as a
 * TimerListener until the fragment detaches. Submitting sends the code to verifyPhone, after which
 * ConfirmCodeCallback and then RegistrationStatusCallback carry the flow to step 3 over the bound
 * bus.
 */
package l.a.m.f3.d.registration.confirm;

import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.HashMap;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;
import app.registration.RegistrationData;
import app.registration.RegistrationFlowController;
import app.ui.login.ResendTimer;
import app.util.AppUtils;
import bus.core.EventBus;
import bus.core.BusMessage;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.registration.activity.RegistrationFlowActivity;
import ru.dalvetix.screens.registration.view.RegistrationCountryPhoneView;
import ui.registration.fragment.BusBoundView;

public class RegistrationConfirmHolder extends BusBoundView implements ResendTimer.TimerListener {

    public RegistrationCountryPhoneView countryPhone;
    public EditText codeInput;
    public TextView resendCodeView;
    public TextView sendHintView;
    public View continueButton;

    /**
     * Registration data held by the host activity; it is read here to get the phone to show.
     */
    public RegistrationData flowData;

    public RegistrationConfirmHolder(Fragment fragment, ViewGroup container) {
        super(fragment, container);

        // The host activity must be a RegistrationFlowActivity, or this cast throws.
        flowData = ((RegistrationFlowActivity) fragment.getActivity()).model;

        // set help link on the last 20 characters of the help text
        TextView helpView = (TextView) rootView.findViewById(R.id.help);
        SpannableString spannableString = new SpannableString(helpView.getText());

        ClickableSpan clickablePartClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppUtils.openSupport(fragment.getActivity(), "");
            }
        };

        // Both spans start at length - 20, so the help text must hold at least 20 characters or
        // setSpan throws. With 50 characters, for example, the link covers indices 30 to 50.
        spannableString.setSpan(clickablePartClickableSpan, spannableString.length() - 20, spannableString.length(), 0);
        // 0xFFB0AEAE is a fully opaque light gray in ARGB, whatever the variable name says.
        ForegroundColorSpan foregroundColorSpanWhite = new ForegroundColorSpan(0xFFB0AEAE);

        spannableString.setSpan(foregroundColorSpanWhite, spannableString.length() - 20, spannableString.length(), 0);
        helpView.setText(spannableString);
        helpView.setMovementMethod(LinkMovementMethod.getInstance());

        // init continue click
        setClickListener(R.id.btn_reg_continue, (View v) -> {
            // Sends StepNavigation(3) to every listener of the bound bus; nothing is sent when
            // boundBus is null.
            BusMessage message = new RegistrationFlowController.StepNavigation(3);
            AppUtils.ifNotNull(boundBus, bus -> {
                AppUtils.forEach(bus.listeners, listener -> EventBus.dispatch(message, listener));
            });
        });

        countryPhone = (RegistrationCountryPhoneView) rootView.findViewById(R.id.country_phone);
        codeInput = (EditText) rootView.findViewById(R.id.code);
        resendCodeView = (TextView) rootView.findViewById(R.id.resend_code);
        sendHintView = (TextView) rootView.findViewById(R.id.send_hint);
        continueButton = rootView.findViewById(R.id.btn_reg_continue);

        // Continue starts enabled only if the field already holds more than 3 characters, and the
        // watcher below keeps this in step. So "123" leaves it off and "1234" turns it on.
        continueButton.setEnabled(codeInput.getText().length() > 3);
        countryPhone.setShowMode(RegistrationCountryPhoneView.ShowMode.COMPACT_DISABLED);

        Master master = GlobalData.getInstance().getMaster();

        // The phone from the flow data takes priority. When it is empty the signed-in master's
        // phone is used, and when there is no master neither the widget nor the hint is set.
        if (TextUtils.isEmpty(flowData.phone)) {
            if (master != null) {
                countryPhone.setPhoneNumber(master.getPhone(), master.country_code);
                sendHintView.setText(fragment.getString(R.string.reg_confirmation_code_text, master.getPhone()));
            }
        } else {
            countryPhone.setPhoneNumber(flowData.phone, flowData.countryCode);
            sendHintView.setText(fragment.getString(R.string.reg_confirmation_code_text, flowData.phone));
        }

        // set token check
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                continueButton.setEnabled(codeInput.getText().length() > 3);
            }
        });

        // set resend code
        resendCodeView.setOnClickListener(v -> {
            // A tap acts only once the timer has finished. The timer is restarted for 30 seconds
            // before the request is sent, so further taps in that window are ignored.
            if (ResendTimer.instance.isFinished()) {
                // The resend request carries an empty parameter map.
                HashMap<String, String> map = new HashMap<>();
                ResendTimer.instance.start(30);
                RequestManager.getInstance().resendVerificationPhone(map, new ResendCodeCallback(this));
            }
        });

        // The countdown starts as soon as the screen is built, so the first resend is possible
        // only after 30 seconds; from here on the holder receives the timer's callbacks.
        ResendTimer.instance.start(30);
        ResendTimer.instance.addListener(this);

        // send code
        continueButton.setOnClickListener(view -> {
            // The analytics event is sent on every tap, before the request and whatever its
            // outcome.
            Analytics.trackAppsFlyerEvent(Analytics.UserFlowEvent.MasterRegistrationConfirm.label);
            HashMap<String, String> params = new HashMap<>();
            // The code text is sent as typed under the token key.
            params.put("token", codeInput.getText().toString());
            RequestManager.getInstance().verifyPhone(params, new ConfirmCodeCallback(this, fragment));
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_registration_3;
    }

    @Override
    public void onTick(int remainingTimeSeconds) {
        // remainingTimeSeconds is the count passed by ResendTimer, formatted into the waiting text.
        resendCodeView.setText(fragment.getString(R.string.registration_customer_confirm_phone_bottom_subtitle_wait, remainingTimeSeconds));
    }

    @Override
    public void onStarted(int timeoutSeconds) {
        // Shows the full timeout in the same waiting text that onTick uses.
        resendCodeView.setText(fragment.getString(R.string.registration_customer_confirm_phone_bottom_subtitle_wait, timeoutSeconds));
    }

    @Override
    public void onFinished() {
        // Restores the plain subtitle text once the countdown ends.
        resendCodeView.setText(R.string.registration_customer_confirm_phone_bottom_subtitle);
    }
}
