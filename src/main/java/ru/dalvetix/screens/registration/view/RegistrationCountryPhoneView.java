/*
 * Custom layout for entering a phone number with a country picker: a flag, a "+code" label and a
 * text field. The country and dialing code start from the signed-in master's country, or else from
 * a saved choice or the device locale. initView wires formatting and change watchers to the field.
 * Picking a country in the dialog or parsing a number in setPhoneNumber goes through
 * setCountryLetterCode, which updates the flag, label, saved country and formatter mask and
 * reports the full phone to the listeners. ShowMode, read from the layout attributes, decides
 * which parts are enabled or clickable.
 */
package ru.dalvetix.screens.registration.view;

import app.storage.SalonUtils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.leeloostore.R;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import app.ui.adapter.CountryAdapter;
import app.api.callbacks.ImagePicker;
import app.net.convert.GsonFactory;
import app.salon.ui.BaseActivity;
import l.a.m.f3.phone.slide.PhoneChangeNotifier;
import app.core.screens.registration.phone.PhoneWatcher;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.LocaleHelper;
import app.util.PhoneInputWatcher;
import app.util.option.Option;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Country;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.view.CountryPhoneView;

public class RegistrationCountryPhoneView extends LinearLayout {
    public CountryAdapter countryAdapter;
    public CountryPhoneView.PhoneChangedListener phoneChangedListener;
    public CountryPhoneView.PhoneAnalyticsListener phoneChangedAnalyticsListener;
    public BaseActivity.PermissionRequest router;
    public EditText phoneInput;
    public TextView countryPhoneCodeView;
    public ImageView flagView;
    public String countryLetterCode;
    public String countryPhoneCode;
    public String rawPhone;
    /**
     * Backs both the picker's adapter and the dialog's click index, so both rely on this order.
     */
    public List<Country> countries = SalonUtils.getCurrencyCountries();
    public PhoneInputWatcher phoneFormatter;

    public View.OnClickListener countryPickerClickListener = view -> {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.choose_country);
        // which is an index into countries, since the adapter was built from the same list.
        builder.setAdapter(countryAdapter, (dialog, which) -> {
            if (phoneChangedAnalyticsListener != null)
                phoneChangedAnalyticsListener.onCountryChanged(countries.get(which));
            setCountryLetterCode(countries.get(which).iso2);
            dialog.dismiss();
        });
        AlertDialog alert = builder.create();
        alert.show();
    };

    public View.OnClickListener callClickListener = view -> {
        // Asks for confirmation only when a number is entered; the answer reaches alertHandler as
        // a message.
        if (!AppUtils.isEmptyPhone(getPhone())) {
            Context context = getContext();
            AppUtils.showConfirmDialog(context,
                    this.alertHandler,
                    getResources().getString(R.string.new_session_wrong_time_alert_title),
                    getResources().getString(R.string.alert_message_go_to_phone),
                    getResources().getString(R.string.alert_dialog_yes),
                    getResources().getString(R.string.alert_dialog_no));
        }
    };

    public Handler alertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Yes hands control to router with the host context, so router must be set and the
            // context must be a BaseActivity; No does nothing.
            if (msg.what == CountryData.ALERT_YES)
                router.request((BaseActivity) getContext());
            else if (msg.what == CountryData.ALERT_NO) {

            }
        }
    };

    public RegistrationCountryPhoneView(Context context) {
        super(context);
        // Defaults are set before initView because it reads countryLetterCode and rawPhone; with
        // rawPhone empty here, initView always takes the setCountryLetterCode branch.
        countryLetterCode = getDefaultCountryCode();
        rawPhone = "";
        countryPhoneCode = getDefaultPhoneCode();
        initView(null, 0, 0);
    }

    public RegistrationCountryPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        countryLetterCode = getDefaultCountryCode();
        rawPhone = "";
        countryPhoneCode = getDefaultPhoneCode();
        initView(attrs, 0, 0);
    }

    public RegistrationCountryPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        countryLetterCode = getDefaultCountryCode();
        rawPhone = "";
        countryPhoneCode = getDefaultPhoneCode();
        initView(attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RegistrationCountryPhoneView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        countryLetterCode = getDefaultCountryCode();
        rawPhone = "";
        countryPhoneCode = getDefaultPhoneCode();

        initView(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Without a master, a country saved under the preference key wins over the device locale; the
     * saved value is a Country in JSON and only its iso2 is returned.
     */
    public static String getDefaultCountryCode() {
        if (GlobalData.getInstance().getMaster() == null) {
            SharedPreferences preferences = SalonApp.instance.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
            if (!preferences.contains("CountryController.KEY_COUNTRY_SELECTED")) {
                return LocaleHelper.instance.getCountryCode();
            } else {
                Country country = GsonFactory.getGson().fromJson(preferences.getString("CountryController.KEY_COUNTRY_SELECTED", ""), Country.class);
                return country.iso2;
            }
        } else {
            return GlobalData.getInstance().getMaster().country_code;
        }
    }

    /**
     * Example: a master with country_code "de" matches an entry "DE" from
     * LocaleHelper.getCountries() and returns that entry's code from CountryData.countryCodes as
     * text; with no match, the code stored for "IL" is used.
     */
    public static String getDefaultPhoneCode() {
        if (GlobalData.getInstance().getMaster() != null) {
            TreeMap<String, Integer> map = CountryData.countryCodes;
            // first known country matching the master's country, if any
            Iterator<String> iterator = LocaleHelper.getCountries().iterator();
            Option<String> isoOption;
            while (true) {
                if (!iterator.hasNext()) {
                    isoOption = new Option<>(null);
                    break;
                }
                String iso = iterator.next();
                if (isDefaultCountry(iso)) {
                    isoOption = new Option<>(iso);
                    break;
                }
            }
            return Integer.toString(map.get(isoOption.value == null ? "IL" : isoOption.value));
        } else {
            return LocaleHelper.instance.getDialingCode();
        }
    }

    /**
     * Needs a non-null master; the match ignores case.
     */
    public static boolean isDefaultCountry(String s) {
        return s.equalsIgnoreCase(GlobalData.getInstance().getMaster().country_code);
    }

    public void initView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The adapter gets an array copy of countries, in the same order.
        inflate(getContext(), R.layout.view_country_phone, this);
        Country[] countriesArr = new Country[countries.size()];
        countryAdapter = new CountryAdapter(getContext(), countries.toArray(countriesArr));
        phoneInput = findViewById(R.id.phone_number);
        countryPhoneCodeView = findViewById(R.id.country_phone_code);
        flagView = findViewById(R.id.flag);

        // Layout editor previews skip the watchers, formatting and attribute reading below.
        if (!isInEditMode()) {
            phoneFormatter = new PhoneInputWatcher(phoneInput);
            phoneFormatter.mask = countryLetterCode;
            phoneInput.addTextChangedListener(phoneFormatter);
            phoneInput.addTextChangedListener(new PhoneWatcher(this));
            phoneInput.setOnFocusChangeListener(phoneFormatter);
            // Becomes true once rawPhone starts with "+" and any known phone code, for example
            // "+7..." against code "7", and then stays true for the rest of the loop.
            boolean isSavedPhoneStartsWithRealCountryPhoneCode = false;
            if (!TextUtils.isEmpty(rawPhone))
                for (String code : LocaleHelper.getPhoneCodes())
                    if (isSavedPhoneStartsWithRealCountryPhoneCode || rawPhone.startsWith("+" + code)) {
                        isSavedPhoneStartsWithRealCountryPhoneCode = true;
                    }
            if (!AppUtils.isEmptyPhone(rawPhone) && isSavedPhoneStartsWithRealCountryPhoneCode)
                setPhoneNumber(rawPhone, null);
            else {
                setCountryLetterCode(countryLetterCode);
            }
            // Attribute index 0 holds a ShowMode ordinal, COMPACT when absent; a value outside 0
            // to 3 makes the values() lookup throw.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.country_phone, defStyleAttr, defStyleRes);
            int showMode = a.getInt(0, ShowMode.COMPACT.ordinal());
            ShowMode mode = ShowMode.values()[showMode];
            a.recycle();
            setShowMode(mode);
            // Added after the initial text is set above, so that setup does not reach this
            // notifier.
            phoneInput.addTextChangedListener(new PhoneChangeNotifier(this));
        }
    }

    /**
     * Input stays enabled only in FULL and COMPACT; only COMPACT makes the label and flag open the
     * country picker, and CAN_CALL needs a call_button view in the layout. Listeners set by an
     * earlier mode stay unless a case clears them; FULL and CAN_CALL leave the flag's listener as
     * it was.
     */
    public void setShowMode(ShowMode mode) {
        switch (mode) {
            case FULL:
                if (countryPhoneCodeView != null) {
                    countryPhoneCodeView.setOnClickListener(null);
                    countryPhoneCodeView.setEnabled(false);
                }
                if (phoneInput != null)
                    phoneInput.setEnabled(true);
                break;
            case COMPACT:
                if (countryPhoneCodeView != null) {
                    countryPhoneCodeView.setOnClickListener(countryPickerClickListener);
                    flagView.setOnClickListener(countryPickerClickListener);
                    countryPhoneCodeView.setEnabled(true);
                }
                if (phoneInput != null)
                    phoneInput.setEnabled(true);
                break;
            case COMPACT_DISABLED:
                if (countryPhoneCodeView != null) {
                    countryPhoneCodeView.setOnClickListener(null);
                    countryPhoneCodeView.setEnabled(false);
                    flagView.setOnClickListener(null);
                }
                if (phoneInput != null)
                    phoneInput.setEnabled(false);
                break;
            case CAN_CALL:
                if (countryPhoneCodeView != null) {
                    countryPhoneCodeView.setOnClickListener(null);
                    countryPhoneCodeView.setEnabled(false);
                }
                findViewById(R.id.call_button).setOnClickListener(callClickListener);
                if (phoneInput != null)
                    phoneInput.setEnabled(false);
                break;
        }
    }

    public String getCountryLetterCode() {
        return countryLetterCode;
    }

    public String getCountryPhoneCode() {
        // Reads the label, so the result carries the "+" that setCountryLetterCode writes there,
        // and refreshes the cached field.
        countryPhoneCode = countryPhoneCodeView.getText().toString();
        return countryPhoneCode;
    }

    /**
     * Example: with label "+7" and getPhone returning "9001234567", the result wraps
     * AppUtils.formatPhone("+79001234567"); an empty number gives formatPhone("") with the same
     * country code.
     */
    public CountryPhoneView.FullPhone getFullPhone() {
        String phone = getPhone();
        if (!AppUtils.isEmptyPhone(phone))
            phone = getCountryPhoneCode() + phone;
        else
            phone = "";
        phone = AppUtils.formatPhone(phone);
        return new CountryPhoneView.FullPhone(phone, countryLetterCode);
    }

    public EditText getInputView() {
        return phoneInput;
    }

    public String getPhone() {
        // Also caches the field text in rawPhone, as typed, before normalising.
        rawPhone = phoneInput.getText().toString();
        return ImagePicker.normalizePhone(rawPhone);
    }

    /**
     * A null code is ignored; an invalid one still updates the flag, which is hidden when no flag
     * resource exists, but changes nothing else.
     */
    public void setCountryLetterCode(String letterCode) {
        if (letterCode == null)
            return;
        int flagResId = ImagePicker.getFlagResource(letterCode);
        flagView.setVisibility(flagResId == 0 ? GONE : VISIBLE);
        if (flagResId != 0)
            flagView.setImageResource(flagResId);

        if (!AppUtils.isValidCountry(letterCode))
            return;
        countryLetterCode = letterCode;
        Integer code = CountryData.countryCodes.get(letterCode);
        String phoneCode = String.valueOf(code);
        AppUtils.saveCountry(letterCode);
        countryPhoneCode = phoneCode;
        countryPhoneCodeView.setText(new StringBuilder().append("+").append(String.valueOf(countryPhoneCode)).toString());
        // Listeners are told after the label is set, since getFullPhone reads the code from it;
        // the formatter mask changes only after both listeners have been notified.
        if (phoneChangedListener != null)
            phoneChangedListener.onPhoneChanged(getFullPhone());

        if (phoneChangedAnalyticsListener != null)
            phoneChangedAnalyticsListener.onPhoneChanged(getFullPhone());

        phoneFormatter.mask = letterCode;
    }

    /**
     * A null phone clears the field and rawPhone without touching the country.
     */
    public void setPhoneNumber(String phone, String phoneCodePart) {
        if (phone == null) {
            rawPhone = "";
            phoneInput.setText("");
            return;
        }
        boolean doesPhoneStartsWithPlus = phone.startsWith("+");
        // Keeps only Unicode decimal digits and restores a leading plus, so "+7 (900) 123-45-67"
        // becomes "+79001234567" before parsing.
        String onlyDigits = phone.replaceAll("\\P{Nd}", "");
        if (doesPhoneStartsWithPlus)
            onlyDigits = "+" + onlyDigits;
        // parsePhone yields the country letter code and the local part; the country is applied
        // first, so the mask is updated before the text is set and the watchers run.
        Pair<String, String> parseResult = AppUtils.parsePhone(getContext(), onlyDigits, phoneCodePart);
        setCountryLetterCode(parseResult.first);
        rawPhone = parseResult.second;
        phoneInput.setText(rawPhone);
    }

    public void setPhoneChangedAnalyticsListener(CountryPhoneView.PhoneAnalyticsListener phoneChangedAnalyticsListener) {
        this.phoneChangedAnalyticsListener = phoneChangedAnalyticsListener;
    }

    public void setPhoneChangedListener(CountryPhoneView.PhoneChangedListener phoneChangedListener) {
        this.phoneChangedListener = phoneChangedListener;
    }

    /**
     * Ordinals are the values of the country_phone layout attribute read in initView: FULL 0,
     * COMPACT 1, COMPACT_DISABLED 2, CAN_CALL 3.
     */
    public enum ShowMode {
        FULL, COMPACT, COMPACT_DISABLED, CAN_CALL
    }
}
