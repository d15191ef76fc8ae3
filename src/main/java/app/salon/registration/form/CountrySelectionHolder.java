/*
 * Shows the country chosen for registration and picks a default from the device's country when
 * none is set. Tapping the row opens CountryActivity with request code 4924. RegistrationFragment
 * writes the returned country into this holder and calls showCountry. Each successful showCountry
 * broadcasts a CountrySelectedEvent on the bus, which the form and submit holders use to learn the
 * country, and saves the country as JSON in shared preferences.
 */
package app.salon.registration.form;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.util.Pair;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Locale;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;
import app.api.callbacks.ImagePicker;
import app.net.convert.GsonFactory;
import app.storage.SalonUtils;
import app.util.AppUtils;

import bus.core.EventBus;
import bus.core.BusMessage;
import bus.host.DefaultBusHost;

import ru.dalvetix.model.Country;
import ru.dalvetix.screens.CountryActivity;

public class CountrySelectionHolder extends DefaultBusHost {

    public Fragment fragment;
    /**
     * Null until a default is resolved or the user picks one; CountryLoadCallback and
     * RegistrationFragment also write it.
     */
    public Country country = null;

    public ViewGroup layout;
    public TextView nameView;
    public ImageView flagView;

    public CountrySelectionHolder(Fragment fragment, View rootView) {
        this.fragment = fragment;
        this.layout = (ViewGroup) rootView.findViewById(R.id.registration_country_selection_layout);
        this.nameView = (TextView) rootView.findViewById(R.id.registration_country);
        this.flagView = (ImageView) rootView.findViewById(R.id.registration_country_flag);
    }

    @Override
    public void initialize() {
        if (country != null) {
            showCountry();
        }

        if (country == null) {
            Context context = layout.getContext();
            // Derives a two-letter code: an empty device code falls back to the default locale's
            // country in upper case, otherwise resolveCountryCodes supplies it. If that is empty
            // too, "US" is used. For an empty device code and a locale country "de", this gives
            // "DE".
            String iso3 = AppUtils.getDeviceCountryCode(context);
            Pair<String, String> countryFromIso3 = TextUtils.isEmpty(iso3) ? new Pair<>(Locale.getDefault().getCountry().toUpperCase(), "") : AppUtils.resolveCountryCodes(context, iso3, null);
            String iso2 = TextUtils.isEmpty(countryFromIso3.first) ? "US" : countryFromIso3.first;
            // The cast requires getCurrencyCountries to return an ArrayList. An empty cache
            // triggers a currency request, and CountryLoadCallback finishes the choice later.
            if (((ArrayList) SalonUtils.getCurrencyCountries()).isEmpty()) {
                RequestManager.getInstance().getCurrencies(new CountryLoadCallback(this, iso2));
            } else {
                Iterable<Country> countries = SalonUtils.getCurrencyCountries();
                // Same lookup and US fallback as CountryLoadCallback, run at once on the cached
                // list.
                country = AppUtils.findFirst(countries, candidate -> iso2.equalsIgnoreCase(candidate.id));
                if (country == null) {
                    for (Country c : countries) {
                        if (isUsCountry(c)) {
                            country = c;
                            break;
                        }
                    }
                }
                showCountry();
            }
        } else {
            showCountry();
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackAmplitudeEvent("RegistrationFragment_click_country_selection");
                // Request code 4924 must match the one RegistrationFragment.onActivityResult
                // checks.
                CountryActivity.startForResult(fragment, 4924);
            }
        });
    }

    public static boolean isUsCountry(Country country) {
        return country.iso2.equalsIgnoreCase("us");
    }

    /**
     * Does nothing while country is null. Otherwise it updates name and flag, dispatches the event
     * to every bus listener, and commits the country synchronously; each call re-sends the event
     * even for an unchanged country.
     */
    public final void showCountry() {
        if (country != null) {
            nameView.setText(country.name);
            flagView.setVisibility(View.VISIBLE);
            flagView.setImageResource(ImagePicker.getFlagResource(country.id));
            BusMessage event = new CountrySelectedEvent(country);
            // The event is dispatched to each listener on the bus.
            AppUtils.forEach(bus.listeners, member -> EventBus.dispatch(event, member));
            flagView.getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit()
                    .putString("CountryController.KEY_COUNTRY_SELECTED", GsonFactory.getGson().toJson(country))
                    .commit();
        }
    }

    /**
     * Carries the country so listeners can copy it.
     */
    public static class CountrySelectedEvent extends BusMessage {
        public Country country;

        public CountrySelectedEvent(Country country) {
            this.country = country;
        }
    }

}
