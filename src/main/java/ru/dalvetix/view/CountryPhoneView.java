/*
 * Combines a country picker and a phone-number field into one input that yields a number with its
 * dialing prefix. init inflates the layout, registers a call-permission request with the hosting
 * BaseActivity, attaches the formatter and change watchers, and then applies the styled show mode.
 * setCountryLetterCode and setPhone keep the flag, the "+code" label, the formatter mask and the
 * saved country in step. getFullPhone reads the label and the field at the moment it is called, so
 * listeners get whatever those views show. A call button goes through a confirm dialog, the
 * handler and the permission request before dialing.
 */
package ru.dalvetix.view;

import app.storage.SalonUtils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.leeloostore.R;

import java.util.List;
import java.util.TreeMap;

import app.ui.adapter.CountryAdapter;
import app.api.callbacks.ImagePicker;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.LocaleHelper;
import app.util.PhoneInputWatcher;
import app.input.filter.SimpleTextWatcher;

import ru.dalvetix.model.Country;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class CountryPhoneView extends LinearLayout {
	public EditText phoneNumberField;
	/**
	 * Holds the raw field text as last read by getPhone or written by setPhone, not the normalized
	 * number that getPhone returns.
	 */
	public String phone = "";
	public TextView countryPhoneCodeView;
	public ImageView flagView;
	/**
	 * Holds bare digits after setCountryLetterCode, but the label text with its leading "+" once
	 * getCountryPhoneCode has run.
	 */
	public String phoneCode;
	public String countryLetterCode;
	public PhoneChangedListener phoneChangedListener;
	public PhoneAnalyticsListener analyticsListener;
	/**
	 * The picker adapter is built from this same list in init, so a dialog row index is also an
	 * index into it.
	 */
	public List<Country> countries = SalonUtils.getCurrencyCountries();
	public CountryAdapter countryAdapter;

	/**
	 * The styled attribute phoneShowMode is read as an ordinal into these values, so their order
	 * must match the attribute's values.
	 */
	public enum ShowMode {
        FULL,
		COMPACT,
		COMPACT_DISABLED, // only show saved phone
		CAN_CALL
	}

    public CountryPhoneView(Context context) {
        super(context);
		init(context, null, 0, 0);
    }

    public CountryPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
		init(context, attrs, 0, 0);
    }

    public CountryPhoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		init(context, attrs, defStyle, 0);
    }

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CountryPhoneView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs, defStyle, defStyleRes);
	}

	public void init(final Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		// Inflation must come first, because every findViewById below and each setter that touches
		// the child views depends on it.
		LinearLayout.inflate(getContext(), R.layout.view_country_phone, this);

		countryLetterCode = getDefaultCountryCode();
		phone = "";
		phoneCode = getDefaultPhoneCode();

		Country[] countriesArray = new Country[countries.size()];
		countryAdapter = new CountryAdapter(getContext(), countries.toArray(countriesArray));

		phoneNumberField = (EditText)findViewById(R.id.phone_number);
		countryPhoneCodeView = (TextView)findViewById(R.id.country_phone_code);
		flagView = (ImageView)findViewById(R.id.flag);

		/* don't run this code for AndroidStudio design preview */
		if(!isInEditMode()) {
			// The view must be hosted by a BaseActivity, since the context is cast to it here and
			// in the handler. The runnable calls getFullPhone when it runs, so it dials the number
			// shown at that moment, not the one present when the request was built.
			BaseActivity.PermissionRequest callPhoneRequest = permissionRequester = new BaseActivity.PermissionRequest(Manifest.permission.CALL_PHONE,
					new Runnable() {
						@Override
						public void run() {
							AppUtils.callPhone(context, getFullPhone().number);
						}
					}, 8384);

			((BaseActivity) context).permissionRequests.add(callPhoneRequest);

			// The formatter is both a text watcher and the field's focus listener, and its mask
			// follows the country letter code; setCountryLetterCode updates the mask after every
			// accepted country change.
			phoneFormatter = new PhoneInputWatcher(phoneNumberField);
			phoneFormatter.mask = countryLetterCode;
			phoneNumberField.addTextChangedListener(phoneFormatter);

			phoneNumberField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every change of the number is passed to the listener with the full phone.
					PhoneChangedListener listener = phoneChangedListener;
					if (listener != null) {
						FullPhone fullPhone = getFullPhone();
						listener.onPhoneChanged(fullPhone);
					}
				}
			});

			phoneNumberField.setOnFocusChangeListener(phoneFormatter);

			/* phone format analysis */

			boolean hasCountryCode = false;
			{
				boolean hasPrefix = false;
				if (!TextUtils.isEmpty(phone)) {
					for (String code : LocaleHelper.getPhoneCodes()) {
						if (hasPrefix || phone.startsWith("+" + code)) {
							hasPrefix = true;
						}
					}
				}

				hasCountryCode = AppUtils.isEmpty(phone) ? false : hasPrefix;
			}

			if (hasCountryCode) {
				setPhone("", null);
			} else
				setCountryLetterCode(countryLetterCode);

			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.country_phone, defStyle, defStyleRes);

			// Without phoneShowMode set, the default 1 selects COMPACT, because FULL is 0, COMPACT
			// is 1, COMPACT_DISABLED is 2 and CAN_CALL is 3.
			int mode = a.getInt(R.styleable.country_phone_phoneShowMode, 1);

			// The attribute must be between 0 and 3; any other value makes this array lookup throw
			// ArrayIndexOutOfBoundsException.
			ShowMode showMode = ShowMode.values()[mode];
			a.recycle();

			setShowMode(showMode);

			phoneNumberField.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged() {
					PhoneAnalyticsListener analyticsListener = CountryPhoneView.this.analyticsListener;
					if (analyticsListener != null) {
						analyticsListener.onPhoneChanged(getFullPhone());
					}
				}
			});
		}
	}

	/**
	 * Receives the answer from the confirm dialog opened by callClickListener. MESSAGE_YES hands
	 * the stored CALL_PHONE request to the activity, so dialing goes through its permission flow;
	 * MESSAGE_NO is ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CountryData.MESSAGE_YES) //Call phone
			{
				permissionRequester.request((BaseActivity)getContext());
			}
			else if (msg.what == CountryData.MESSAGE_NO) //Cancel
			{
				// nothing to do
			}
		}
	};

	public OnClickListener callClickListener  = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The normalized field must be non-empty, so an empty field never opens the confirm
			// dialog.
			if (!AppUtils.isEmpty(getPhone()))
				AppUtils.showConfirmDialog(getContext(), handler, getResources().getString(R.string.new_session_wrong_time_alert_title), getResources().getString(R.string.alert_message_go_to_phone),
						getResources().getString(R.string.alert_dialog_yes), getResources().getString(R.string.alert_dialog_no));
		}
	};

	public static String getDefaultCountryCode()
	{
		// With no master the device locale decides; otherwise the master's own country code is
		// returned as stored, without any validation.
		Master master = GlobalData.getInstance().getMaster();
		return (null == master) ? LocaleHelper.instance.getCountryCode() : master.country_code;
	}

	/**
	 * Without a master the locale dialing code is returned. Otherwise the first entry of
	 * LocaleHelper.getCountries that matches the master's country code, ignoring case, is looked
	 * up in CountryData.countryCodes; if no entry matches, "IL" is looked up instead. The integer
	 * found is returned as bare digits with no "+".
	 */
	public static String getDefaultPhoneCode()
	{
		if (null == GlobalData.getInstance().getMaster()) {
			return LocaleHelper.instance.getDialingCode();
		}

		TreeMap<String, Integer> countryCodes = CountryData.countryCodes; // use local alias

		String countryCode = null;
		for (String code : LocaleHelper.getCountries()) {
			if (isDefaultCountry(code)) {
				countryCode = code;
				break;
			}
		}

		if (null == countryCode) {
			countryCode = "IL"; // default
		}

		String phoneCode = Integer.toString( countryCodes.get(countryCode) );

		return phoneCode;
	}

	/* phone analytics */

	public interface PhoneAnalyticsListener {
		public void onPhoneChanged(FullPhone fullPhone);
		public void onCountryChanged(Country country);
	}

	public interface PhoneChangedListener {
		void onPhoneChanged(FullPhone fullPhone);
	}

	public BaseActivity.PermissionRequest permissionRequester;

	/**
	 * Decides what can be edited. FULL and CAN_CALL disable the code label and leave the flag's
	 * click listener as it was. COMPACT makes both the label and the flag open the country dialog.
	 * COMPACT_DISABLED and CAN_CALL also lock the number field. Only CAN_CALL wires the call
	 * button, and no mode removes that wiring.
	 */
	public void setShowMode(ShowMode mode)
	{
		switch(mode)
		{
			case FULL:
			{
				if (null != countryPhoneCodeView) {
					countryPhoneCodeView.setOnClickListener(null);
					countryPhoneCodeView.setEnabled(false);
				}

				if (null != phoneNumberField) {
					phoneNumberField.setEnabled(true);
				}

				break;
			}

			case COMPACT:
			{
				if (null != countryPhoneCodeView) {
					countryPhoneCodeView.setOnClickListener(countryClickListener);
					flagView.setOnClickListener(countryClickListener);
					countryPhoneCodeView.setEnabled(true);
				}

				if (null != phoneNumberField) {
					phoneNumberField.setEnabled(true);
				}

				break;
			}

			case COMPACT_DISABLED:
			{
				if (null != countryPhoneCodeView) {
					countryPhoneCodeView.setOnClickListener(null);
					countryPhoneCodeView.setEnabled(false);
					flagView.setOnClickListener(null);
				}

				if (null != phoneNumberField) {
					phoneNumberField.setEnabled(false);
				}
				break;
			}

			case CAN_CALL:
			{
				if (null != countryPhoneCodeView) {
					countryPhoneCodeView.setOnClickListener(null);
					countryPhoneCodeView.setEnabled(false);
				}

				// The inflated layout must contain call_button, since CAN_CALL attaches
				// callClickListener to it.
				ImageView callButton = (ImageView)findViewById(R.id.call_button);
				callButton.setOnClickListener(callClickListener);

				if (null != phoneNumberField) {
					phoneNumberField.setEnabled(false);
				}
				break;
			}
		}
	}

	/**
	 * Dialog row positions map straight into countries because countryAdapter wraps the same list
	 * in the same order.
	 */
	public OnClickListener countryClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.choose_country);

			builder.setAdapter(countryAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					setCountryLetterCode(countries.get(which).iso2);
					dialogInterface.dismiss();
				}
			});
			AlertDialog countries = builder.create();
			countries.show();
		}
	};

	/**
	 * Needs phoneNumberField from init, because the keyboard is hidden for that field's window
	 * token.
	 */
	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneNumberField.getWindowToken(), 0);
	}

	public PhoneInputWatcher phoneFormatter;

	/**
	 * A null code changes nothing. Any non-null code updates the flag, which is hidden when
	 * ImagePicker returns resource 0. Only a code that AppUtils.isValidCountry accepts changes the
	 * stored code, the dialing code, the saved country, the label, the listeners and the mask, so
	 * an invalid code can leave the flag out of step with the label.
	 */
	public void setCountryLetterCode(String countryLetterCode)
	{
		if (null == countryLetterCode) {
			return;
		}

		int flagIcon = ImagePicker.getFlagResource(countryLetterCode);
		flagView.setVisibility(flagIcon != 0 ? VISIBLE : GONE);
		if (flagIcon != 0) {
			flagView.setImageResource(flagIcon);
		}

		if (AppUtils.isValidCountry(countryLetterCode)) {
			this.countryLetterCode = countryLetterCode;
			// For example, a code that maps to 44 in CountryData.countryCodes stores "44" here,
			// and the label then shows "+44".
			String newPhoneCode = String.valueOf( CountryData.countryCodes.get(countryLetterCode) );

			AppUtils.saveCountry(countryLetterCode);
			phoneCode = newPhoneCode;

			// The label is set before the listeners run because getFullPhone reads the prefix from
			// this label.
			countryPhoneCodeView.setText("+" + phoneCode);
			PhoneChangedListener listener = phoneChangedListener;
			if (listener != null) {
				FullPhone fullPhone = getFullPhone();
				listener.onPhoneChanged(fullPhone);
			}
			if (analyticsListener != null) {
				analyticsListener.onPhoneChanged(getFullPhone());
			}

			phoneFormatter.mask = countryLetterCode;
		}
	}

	/**
	 * The value passed to listeners. number is the formatted prefix plus the local number, or
	 * empty when the field is empty, and countryCode is the two-letter code the view holds.
	 */
	public static class FullPhone
	{
		public String number;
		public String countryCode;

		public FullPhone(String number, String countryCode)
		{
			this.number = number;
			this.countryCode = countryCode;
		}
	}

	/**
	 * Needs a non-null argument and a non-null master in GlobalData, because both are
	 * dereferenced.
	 */
	public static boolean isDefaultCountry(String countryCode) {
		return countryCode.equalsIgnoreCase( GlobalData.getInstance().getMaster().country_code );
	}

	/**
	 * For example, if dpToPx returns 16 for 8 dp, the flag gets an 8-pixel left margin and the
	 * field an 8-pixel left padding, with every other side set to 0.
	 */
	public void applyCompactLayout() {
		// DPI correction
		int padding = (int)AppUtils.dpToPx(8.0f, getContext());

		// Hide call button
		findViewById(R.id.call_button).setVisibility(View.GONE);

		// Resize padding
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)flagView.getLayoutParams();
		params.setMargins(padding / 2 /* left */, 0 /* top */, 0 /* right */, 0 /* bottom */);
		phoneNumberField.setPadding(padding / 2 /* left */, 0, 0, 0);
	}

	/**
	 * A null phone clears the field and the stored text and leaves the country as it is. A leading
	 * "+" is kept through the digit stripping, so "+1 (555) 010-0199" becomes "+15550100199"
	 * before parsing; defaultLocale is passed through to parsePhone unchanged.
	 */
	public void setPhone(String phone, String defaultLocale) {
		if (null == phone) {
			this.phone = "";
			phoneNumberField.setText("");
			return;
		}

		boolean must_use_default_locale = phone.startsWith("+");
		phone = phone.replaceAll("\\P{Nd}", ""); //remove all non-numeric symbols
		phone = must_use_default_locale ? "+" + phone : phone;

		// The pair carries the country letter code in first and the local number in second. The
		// country is applied before the text is set, so the watchers fired by setText already see
		// the new prefix.
		Pair formattedPhone = AppUtils.parsePhone(getContext(), phone, defaultLocale);

		String countryCode = (String) formattedPhone.first;
		this.setCountryLetterCode(countryCode);

		phone = (String) formattedPhone.second;
		this.phone = phone;

		phoneNumberField.setText(phone);
	}

	public FullPhone getFullPhone() {
		String phone = getPhone();
		// An empty field gives an empty number, not a bare prefix. Otherwise the label text, which
		// already has its "+", is put in front: "+44" and a field that normalizes to "2079460000"
		// give "+442079460000" before formatPhone runs.
		String phoneNumber = AppUtils.isEmpty(phone) ? "" : getCountryPhoneCode() + phone;

		String formattedNumber = AppUtils.formatPhone(phoneNumber);

		return new FullPhone(formattedNumber, countryLetterCode);
	}

	public String getCountryLetterCode() {
		return countryLetterCode;
	}

	public String getCountryPhoneCode() {
		// Reads the label rather than the stored digits, and overwrites phoneCode with it, leading
		// "+" included.
		phoneCode = countryPhoneCodeView.getText().toString();
		return phoneCode;
	}

	public String getPhone() {
		// Overwrites the phone field with the raw text before normalizing, so the field and the
		// returned value can differ.
		phone = phoneNumberField.getText().toString();
		return ImagePicker.normalizePhone(phone);
	}

	public void setPhoneChangedAnalyticsListener(PhoneAnalyticsListener analyticsListener)
	{
		this.analyticsListener = analyticsListener;
	}

	public void setPhoneChangedListener(PhoneChangedListener phoneChangedListener) {
		this.phoneChangedListener = phoneChangedListener;
	}
}
