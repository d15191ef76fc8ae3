/*
 * Picks the country to show on RegistrationFragment once a country request succeeds. It only acts
 * while the fragment has an activity and no country is chosen yet. It searches
 * SalonUtils.getCurrencyCountries for an id equal to countryId, ignoring case, and falls back to
 * the first entry whose iso2 is "us". It then calls showSelectedCountry.
 */
package app.client.ui;

import java.util.ArrayList;

import app.storage.SalonUtils;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Country;

public class CountryLookupCallback implements Callback<ArrayList<Country>>
{
	public final RegistrationFragment fragment;
	public final String countryId;

	public CountryLookupCallback(final RegistrationFragment fragment, final String countryId)
	{
		this.fragment = fragment;
		this.countryId = countryId;
	}

	@Override
	public void success(final ArrayList<Country> countries, final Response response)
	{
		if (fragment.getActivity() != null && fragment.selectedCountry == null)
		{
			final Iterable<Country> allCountries = SalonUtils.getCurrencyCountries();

			fragment.selectedCountry = AppUtils.findFirst(allCountries, country -> countryId.equalsIgnoreCase(country.id));
			if (fragment.selectedCountry == null)
			{
				// fall back to the US entry
				Country usCountry = null;
				for (final Country country : allCountries)
				{
					if (isUsCountry(country))
					{
						usCountry = country;
						break;
					}
				}
				// If no entry is "us" either, selectedCountry stays null here, and
				// showSelectedCountry still runs.
				fragment.selectedCountry = usCountry;
				fragment.showSelectedCountry();
			}
			else
			{
				fragment.showSelectedCountry();
			}
		}
	}

	/**
	 * The comparison ignores case, so "US", "us" and "Us" all match.
	 */
	public static boolean isUsCountry(final Country country)
	{
		return country.iso2.equalsIgnoreCase("us");
	}

	@Override
	public void failure(final RetrofitError error)
	{
	}
}
