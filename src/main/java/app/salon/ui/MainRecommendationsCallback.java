package app.salon.ui;

import android.content.Intent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.MPRecommendations;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.DebtReminderActivity;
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
        // Of the loaded recommendations only the status is read: an unpaid commission opens the
        // debt reminder. Success also triggers the paid-status check; a failure skips both.
        if (mpRecommendations != null && mpRecommendations.marketplace_status == Master.MarketplaceStatus.not_payed) {
            activity.startActivity(new Intent(activity, DebtReminderActivity.class));
        }
        MainActivity.checkPaidStatus(activity);
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
