/*
 * Retrofit callback that closes MonthActivity after a date request. Both paths hide the progress
 * indicator. Success passes the dates to finishWithTimes. Failure finishes the activity with
 * RESULT_OK and no dates.
 */
package app.salon.ui;

import android.app.Activity;

import java.util.ArrayList;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.MonthActivity;

public class MonthLoadCallback implements Callback<ArrayList> {

    public final MonthActivity activity;

    public MonthLoadCallback(MonthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(ArrayList dates, Response response) {
        AppUtils.hideProgress(true);
        // Skips delivering dates if the activity is already finishing.
        if (!activity.isFinishing()) {
            MonthActivity.finishWithTimes(activity, dates);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        AppUtils.hideProgress(true);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
