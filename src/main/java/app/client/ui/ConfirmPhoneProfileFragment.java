/*
 * Screen step where the user types a phone confirmation code, while every button's action goes to
 * a buttonClickListener supplied from outside. This class handles layout, the resend countdown and
 * reading the code. A shared ResendTimer drives the resend link: onCreateView restarts it at 30
 * seconds and subscribes, the TimerListener callbacks rewrite the link text, and onDetach
 * unsubscribes. For masters opened with use_modal_mode, OK and Cancel in a custom action bar
 * replace the continue button, and the master's registration status is sent to the server.
 * collectToken hands the entered code to whoever handles the submit.
 */
package app.client.ui;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.HashMap;
import java.util.Map;

import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.ui.login.ResendTimer;
import app.util.AppUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;
import ru.dalvetix.view.FontedEditTextView;
import ru.dalvetix.view.TransparentButton;

/**
 * Phone confirmation step. The code is entered here, and submitting, resending and the modal OK
 * and Cancel buttons all go through buttonClickListener.
 */
public class ConfirmPhoneProfileFragment extends BaseFragment implements ResendTimer.TimerListener {

	public FontedEditTextView codeInput;
	public TextView troubleshootingView;

	public View.OnClickListener buttonClickListener;
	public TextView resendView;

	public ActionBar actionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_registration_confirm_phone_customer_profile, null);
		codeInput = (FontedEditTextView) view.findViewById(R.id.frag_edittv_code);
		troubleshootingView = (TextView) view.findViewById(R.id.code_troubleshooting);
		final Button continueButton = (TransparentButton) view.findViewById(R.id.btn_reg_continue);
		// buttonClickListener must be set before onCreateView: the buttons keep the reference they get
		// here. The resend link reads the field at click time.
		continueButton.setOnClickListener(buttonClickListener);
		resendView = (TextView) view.findViewById(R.id.tv_send_again);
		resendView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps while the countdown is still running are ignored.
				if (ResendTimer.instance.isFinished()) {
					// Records an analytics event for the resend request before the click is handed
					// on.
					logAnalyticsEvent("Ne_poluchen_kod", "\u041d\u0435 \u043f\u043e\u043b\u0443\u0447\u0435\u043d \u043a\u043e\u0434");
					// The resend view itself is passed as the click source, so the shared listener
					// has to tell it apart from the continue, OK and Cancel buttons by view.
					buttonClickListener.onClick(v);
					// Restarting the 30-second countdown re-arms the isFinished guard above.
					ResendTimer.instance.start(30);
				}
			}
		});

		// Modal mode needs all three: a master user, arguments present, and use_modal_mode set to
		// true.
		if (SalonApp.instance.isMaster() && getArguments() != null && getArguments().getBoolean("use_modal_mode")) {
			actionBar = getActivity().getActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			final View actionBarView = inflater
					.inflate(R.layout.action_bar_edit_layout, null);
			actionBar.setCustomView(actionBarView);
			actionBar.setDisplayShowCustomEnabled(true);

			Master master = GlobalData.getInstance().getMaster();

			if(master != null) {
				// Marks registration as having reached phone confirmation and pushes the master to
				// the server, with errors going to a generic ErrorCallback.
				master.registration_status = "confirm_phone";
				RequestManager.getInstance().putUser((User) master, new RequestManager.ErrorCallback());
			}

			TransparentButton ok = (TransparentButton) actionBarView.findViewById(R.id.action_bar_button_ok);
			TransparentButton cancel = (TransparentButton) actionBarView.findViewById(R.id.action_bar_button_cancel);

			// OK and Cancel share one listener, which must distinguish them by the clicked view.
			ok.setOnClickListener(buttonClickListener);
			cancel.setOnClickListener(buttonClickListener);

			// In modal mode the action bar's OK replaces the continue button.
			continueButton.setVisibility(View.GONE);
		}

		// Runs on every view creation, modal or not, and subscribes this fragment until onDetach
		// removes it.
		ResendTimer.instance.start(30);
		ResendTimer.instance.addListener(this);

		troubleshootingView.setVisibility(SalonApp.instance.isMaster() ? View.VISIBLE : View.GONE);

		if (SalonApp.instance.isMaster()) {
			// The last 20 characters of the existing text become a green clickable link, so the
			// text must be at least 20 characters long. For example, a 50-character text gets both
			// spans on 30..50.
			SpannableString s = new SpannableString(troubleshootingView.getText().toString());
			s.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					AppUtils.showToast(getActivity(), "");
				}
			}, s.length() - 20, s.length(), 0);
			s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), s.length() - 20, s.length(), 0);
			troubleshootingView.setText(s);
			// ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
			troubleshootingView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		Analytics.instance.trackEvent("ConfirmPhoneProfileFragment.start");
		return view;
	}

	@Override
	public void onDetach() {
		// Unsubscribes so the shared timer stops calling into this fragment's views once it has
		// left the activity.
		ResendTimer.instance.listeners.remove(this);
		if (actionBar != null) {
			// actionBar is only set in modal mode, and this hides the OK/Cancel bar that
			// onCreateView installed.
			actionBar.setDisplayShowCustomEnabled(false);
		}
		super.onDetach();
	}

	@Override
	public void onStarted(int seconds) {
		resendView.setText(getString(R.string.registration_customer_confirm_phone_bottom_subtitle_wait, seconds));
		resendView.setTextColor(Color.BLACK);
	}

	@Override
	public void onFinished() {
		resendView.setText(R.string.registration_customer_confirm_phone_bottom_subtitle);
		resendView.setTextColor(getResources().getColor(R.color.main_green));
	}

	@Override
	public void onTick(int timeLeft) {
		// Updates only the seconds and keeps the colour set by onStarted.
		resendView.setText(getString(R.string.registration_customer_confirm_phone_bottom_subtitle_wait, timeLeft));
	}

	@Override
	public String getScreenName() {
		return "ConfirmPhoneProfileFragment";
	}

	/**
	 * Returns a map with the single key "token" holding the typed code. For blank input it shows a
	 * toast and returns null, so callers must check for null before submitting.
	 */
	public Map<String, String> collectToken() {

		final String token = codeInput.getText().toString();
		if (AppUtils.isBlank(token)) {
			AppUtils.showToast(getActivity(), R.string.registration_toast_text_empty);
			return null;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		return map;
	}

	@Override
	public void onPause() {
		// Hides the soft keyboard tied to the code field when the screen pauses.
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
		super.onPause();
	}
}
