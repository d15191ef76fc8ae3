package app.salon.ui;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Currency;
import ru.dalvetix.screens.MainActivity;

/**
 * Start-up refresh from the main screen. The currency list is stored by
 * RequestManager.getCurrencies before this runs, and a failure is handled there, so the screen
 * has nothing more to do with the reply.
 */
public class ListResponseCallback implements Callback<ArrayList<Currency>> {
    public final MainActivity activity;

    public ListResponseCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(ArrayList<Currency> currencies, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
