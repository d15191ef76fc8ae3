package app.salon.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.MPRecommendations;
import ru.dalvetix.screens.MainActivity;

/**
 * Called after recommendations are loaded
 */
public class MainRecommendationsCallback implements Callback<MPRecommendations> {

    public final MainActivity activity;

    public MainRecommendationsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(MPRecommendations mpRecommendations, Response response) {
        // The loaded recommendations are not read; success only triggers the paid-status check. A
        // failure skips that check.
        MainActivity.checkPaidStatus(activity);
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
