package app.core.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.BradaVel;
import ru.dalvetix.screens.MainActivity;

/**
 * Answers the paid-status check at start. BradaVelCallback has stored the paid features by then
 * (a failure arrives as success with null), so the main screen only rebuilds its menu to match.
 */
public class PaidFeaturesCallback implements Callback<BradaVel> {
    public final MainActivity activity;

    public PaidFeaturesCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(BradaVel bradaVel, Response response) {
        if (!activity.isFinishing()) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
