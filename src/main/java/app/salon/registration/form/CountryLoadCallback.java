/*
 * Completes the default country choice for CountrySelectionHolder after the currency request
 * returns. When the holder's fragment is still attached and no country has been chosen yet, it
 * matches the requested code against SalonUtils.getCurrencyCountries(), falls back to the US
 * entry, and shows the result.
 */
package app.salon.registration.form;

import java.util.ArrayList;

import app.storage.SalonUtils;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Country;

public class CountryLoadCallback implements Callback<ArrayList<Country>> {

    public final CountrySelectionHolder holder;
    public final String countryCode;

    public CountryLoadCallback(CountrySelectionHolder holder, String countryCode) {
        this.holder = holder;
        this.countryCode = countryCode;
    }

    @Override
    public void success(ArrayList<Country> loadedCountries, Response response) {
        // Skipped when the fragment is detached or a country is already set, for example by a pick
        // returned from CountryActivity.
        if (holder.fragment.getActivity() != null && holder.country == null) {
            Iterable<Country> countries = SalonUtils.getCurrencyCountries();
            final String code = countryCode;
            // Compares the code with each country's id, ignoring case. If nothing matches, the
            // first country with iso2 "us" is used; if that is missing too, country stays null and
            // showCountry displays nothing.
            holder.country = AppUtils.findFirst(countries, candidate -> code.equalsIgnoreCase(candidate.id));
            if (holder.country == null) {
                for (Country c : countries) {
                    if (isUsCountry(c)) {
                        holder.country = c;
                        break;
                    }
                }
                holder.showCountry();
            } else {
                holder.showCountry();
            }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
    }

    /**
     * Case-insensitive check on iso2, so "US" and "us" both match.
     */
    public static boolean isUsCountry(Country country) {
        return country.iso2.equalsIgnoreCase("us");
    }
}
