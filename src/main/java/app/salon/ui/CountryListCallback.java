package app.salon.ui;

import java.util.ArrayList;

import app.storage.SalonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Currency;
import ru.dalvetix.screens.CountryActivity;

/**
 * Fills the country list once the currencies are stored: the countries are read back from the
 * stored currencies. A failure leaves the list empty.
 */
public class CountryListCallback implements Callback<ArrayList<Currency>> {
    public final CountryActivity activity;

    public CountryListCallback(CountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(ArrayList<Currency> currencies, Response response) {
        // The reply can arrive after the screen was closed.
        if (!activity.isFinishing()) {
            activity.listView.setAdapter(activity.new CountryAdapter(SalonUtils.getCurrencyCountries()));
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
