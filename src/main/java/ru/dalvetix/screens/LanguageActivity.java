/*
 * Lists the app's selectable languages with flags and, after a confirm dialog, stores the chosen
 * country code in the "salon_preferences" file and switches the process locale. Row 0 stands for
 * the phone's own language and maps to an empty code; row n maps to CountryData.isoCountries[n -
 * 1]. The static helpers share the KEY_LANGUAGE preference: saveLanguage and resetLanguage write
 * it, getSavedLocale, getLanguageName and getSavedCountry read it, and both writers end in
 * applyLocale. RESULT_OK is set only when a choice is confirmed, so a caller that used
 * startForResult can react to the change.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.Locale;

import app.analytics.Analytics;
import app.api.callbacks.ImagePicker;
import app.salon.ui.BaseActivity;
import app.util.CountryData;

import ru.dalvetix.SalonApp;

public class LanguageActivity extends BaseActivity {
    /**
     * Preference key holding the chosen country code, such as "DE"; absent or empty means follow
     * the phone.
     */
    public static final String KEY_LANGUAGE = "LanguageActivity.KEY_LANGUAGE";
    public ListView languageList;

    /**
     * The two arrays are parallel: position i shows names[i] with the flag looked up from
     * flagCodes[i], so both need the same length, while getCount uses names alone.
     */
    public class LanguageAdapter extends BaseAdapter {
        public String[] names, flagCodes;

        public LanguageAdapter(String[] flagCodes, String[] names) {
            this.flagCodes = flagCodes;
            this.names = names;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already has its alignment set, so only newly inflated rows need it.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_currency, parent, false);
                convertView.findViewById(R.id.currency_name).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
            ((TextView)convertView.findViewById(R.id.currency_name)).setText(names[position]);
            // A resource id of 0 means no flag drawable; the image is set to GONE so a recycled
            // row does not keep showing the flag it had before.
            int resId = ImagePicker.getFlagResource(flagCodes[position]);
            ImageView flagImage = (ImageView)convertView.findViewById(R.id.currency_flag);
            if (resId != 0) {
                flagImage.setVisibility(View.VISIBLE);
                flagImage.setImageResource(resId);
            } else {
                flagImage.setVisibility(View.GONE);
            }
            ((TextView)convertView.findViewById(R.id.currency_name)).setText(names[position]);
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        languageList = (ListView)findViewById(R.id.list_view);
        // countryArray must have at least CountryData.isoCountries.length entries in the same
        // order, or the copy loop below throws ArrayIndexOutOfBoundsException.
        String [] countryArray = getResources().getStringArray(R.array.languages_names);
        String [] countryFlagArray = new String[CountryData.isoCountries.length + 1];
        String [] languageNames = new String[CountryData.isoCountries.length + 1];
        // Slot 0 holds the phone-language entry with an empty flag code, and every country is
        // shifted up by one: isoCountries[0] lands at index 1.
        countryFlagArray[0] = "";
        languageNames[0] = getString(R.string.language_settings_from_phone);
        for (int i = 0; i < CountryData.isoCountries.length; i++) {
            countryFlagArray[i + 1] = CountryData.isoCountries[i];
            languageNames[i + 1] = countryArray[i];
        }
        languageList.setAdapter(new LanguageAdapter(countryFlagArray, languageNames));
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                Analytics.logEvent(getClass().getName() + "_click_language");

                new AlertDialog.Builder(LanguageActivity.this)
                        .setTitle(R.string.language_settings_screen_title)
                        .setMessage(R.string.language_settings_restart)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Analytics.logEvent(LanguageActivity.this.getClass().getName() + "_click_dialog_confirm_selection");

                                // Subtracting one undoes the shift made in onCreate; position 0
                                // gives "", which takes the reset branch.
                                String iso = (position > 0) ? CountryData.isoCountries[position - 1] : "";
                                if (!TextUtils.isEmpty(iso)){
                                    saveLanguage(iso, LanguageActivity.this);
                                } else {
                                    resetLanguage(LanguageActivity.this);
                                }

                                // Used only as an analytics label; codes outside these five cases,
                                // and the phone-language row, log an empty string.
                                String language="";
                                switch (iso){
                                    case "DE":
                                        language = "Deutsch";
                                        break;
                                    case "ES":
                                        language = "Español";
                                        break;
                                    case "GB":
                                        language = "English";
                                        break;
                                    case "IL":
                                        language = "Hebrew";
                                        break;
                                    case "PT":
                                        language = "Português";
                                        break;
                                    default:
                                        break;
                                }
                                Analytics.Event.WelcomeLanguageSuccess.log(language);

                                // Cancelling the dialog instead keeps the activity open and leaves
                                // both the preference and the locale untouched.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });

        setActionBarTitle(getString(R.string.language_settings_screen_title));

        Analytics.logEvent(LanguageActivity.class.getName() + "_create");
    }

    @Override
    public void onDestroy() {
        Analytics.logEvent(LanguageActivity.class.getName() + "_destroy");
        super.onDestroy();
    }

    /**
     * Applies the phone's own locale from the system configuration; Locale.getDefault() may still
     * hold a language chosen earlier.
     */
    public static void resetLanguage(Context context) {
        // commit() writes synchronously, so the key is already gone for any read that follows.
        SharedPreferences dataPrefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        dataPrefs.edit().remove(KEY_LANGUAGE).commit();
        applyLocale(context, Resources.getSystem().getConfiguration().locale);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), LanguageActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void saveLanguage(String iso, Context context){
        SharedPreferences dataPrefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        // The value is committed before getSavedLocale runs because that method reads it back from
        // the same preferences; a code with no case there resolves to the current
        // Locale.getDefault(), leaving the locale as it was.
        dataPrefs.edit().putString(KEY_LANGUAGE, iso).commit();
        applyLocale(context, getSavedLocale(context));
    }

    /**
     * Returns the display name for the saved code by finding its index in isoCountries and using
     * that index in languages_names, so both arrays must share order. Without a saved code it
     * matches Locale.getDefault().getLanguage() against CountryData.languageCodes and reuses that
     * index; if nothing matches it returns the "from phone" string.
     */
    public static String getLanguageName(Context context){
        int i = 0;
        SharedPreferences dataPrefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        String language = dataPrefs.getString(KEY_LANGUAGE, "");
        if (!TextUtils.isEmpty(language)) {
            while (i < CountryData.isoCountries.length && !CountryData.isoCountries[i].equals(language)) {
                i++;
            }
            return context.getResources().getStringArray(R.array.languages_names)[i];
        }
        // i is still 0 here, since the first loop runs only when a code is saved and that branch
        // returns.
        int selectedItemPosition = -1;
        for (; i < CountryData.languageCodes.length; i++) {
            if (CountryData.languageCodes[i].equals(Locale.getDefault().getLanguage())) {
                selectedItemPosition = i;
                break;
            }
        }
        if (selectedItemPosition >= 0) {
            return context.getResources().getStringArray(R.array.languages_names)[selectedItemPosition];
        }
        return context.getString(R.string.language_settings_from_phone);
    }

    public static Locale getSavedLocale(Context context) {
        Locale def = Locale.getDefault();
        SharedPreferences dataPrefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        String language = dataPrefs.getString(KEY_LANGUAGE, "");
        // Example: a saved "IL" yields Locale("iw", "IL"), the legacy Java code for Hebrew; an
        // unknown non-empty code falls through the switch and returns def unchanged.
        if (!TextUtils.isEmpty(language)) {
            Locale locale = def;
            switch (language) {
                case "DE":
                    locale = new Locale("de", "DE");
                    break;
                case "ES":
                    locale = new Locale("es", "ES");
                    break;
                case "GB":
                    locale = new Locale("en", "GB");
                    break;
                case "IL":
                    locale = new Locale("iw", "IL");
                    break;
                case "PT":
                    locale = new Locale("pt", "PT");
                    break;
            }
            return locale;
        }
        return def;
    }

    /**
     * Returns the saved country code, or the default locale's country when nothing is saved or the
     * context is null.
     */
    public static String getSavedCountry(Context context){
        if ( context == null ){
            return Locale.getDefault().getCountry();
        }
        SharedPreferences dataPrefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        return dataPrefs.getString(KEY_LANGUAGE, Locale.getDefault().getCountry());
    }

    /**
     * Sets the JVM default first so Locale.getDefault() reflects the choice at once, then writes
     * locale and layout direction into the resources configuration; the layout direction makes a
     * right-to-left locale such as Hebrew mirror the screens.
     */
    public static void applyLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        conf.setLocale(locale);
        conf.setLayoutDirection(locale);
        // From Android N the configuration read from the given context is applied to the
        // application resources of SalonApp.instance; on older versions it goes to the context's
        // own resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SalonApp.instance.getResources().updateConfiguration(conf, dm);
        } else {
            res.updateConfiguration(conf, dm);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }
}
