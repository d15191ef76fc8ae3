/*
 * Answers locale questions from the device's default locale. It maps the locale's country to a
 * supported ISO code and dialing code, falling back to US when the country is not in the list.
 * initialize must be called before instance is used, since DayValueCache reads it directly.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LocaleHelper {
	public static LocaleHelper instance;
	public Context appContext;

	public LocaleHelper(Context context) {
		this.appContext = context;
	}

	public static void initialize(Context context) {

		instance = new LocaleHelper(context);
	}

	public Calendar getLocaleCalendar() {

		// Returns a new Calendar on each call, so callers may change it freely.
		return Calendar.getInstance(Locale.getDefault());
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public static List<String> getCountries() {

		return Arrays.asList(new String[] { "IL", "DE", "GB", "US", "CA", "IN", "AU" });
	}

	public static List<String> getPhoneCodes() {

		return Arrays.asList(new String[] { "972", "49", "44", "1", "91", "61" });
	}

	public String getDialingCode() {
		Locale locale = Locale.getDefault();
		String countryCode = locale.getCountry();
        // An empty or null result from findFirst falls back to the US entry of
        // CountryData.countryCodes.
        String isoCode = AppUtils.findFirst(getCountries(), new IsoCodeMatcher(countryCode));
        if (!TextUtils.isEmpty(isoCode)) {
            return CountryData.countryCodes.get(isoCode).toString();
        }
        return CountryData.countryCodes.get("US").toString();
	}

	public String getCountryCode() {
		Locale locale = Locale.getDefault();
		String countryCode = locale.getCountry();
        String isoCode = AppUtils.findFirst(getCountries(), new IsoCodeMatcher(countryCode));
        if (!TextUtils.isEmpty(isoCode)) {
            return isoCode;
        }
        return "US";
	}

}
