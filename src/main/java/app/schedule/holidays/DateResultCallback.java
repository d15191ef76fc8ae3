/*
 * Retrofit callback that, when a request succeeds, returns the edited date as a RESULT_OK result
 * and closes EditFlexScheduleActivity. Failures are dropped and leave the activity open.
 */
package app.schedule.holidays;

import android.app.Activity;
import android.content.Intent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.schedule.EditFlexScheduleActivity;

public class DateResultCallback implements Callback {
    @Override
    public void success(Object s, Response response) {
        String str = (String) s;
        Intent res = new Intent();
        // The date travels as epoch milliseconds under the same extra key that
        // FlexScheduleFragment and ScheduleActionMenu read back with getLongExtra. It carries no
        // slot extras, so FlexScheduleFragment removes the date from its cache.
        res.putExtra("EditFlexScheduleActivity.EXTRA_DATE_TO_EDIT", EditFlexScheduleActivity.getDateOf(activity).getTime());
        activity.setResult(Activity.RESULT_OK, res);
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {}

    public DateResultCallback(EditFlexScheduleActivity activity) {
        this.activity = activity;
    }

    public final EditFlexScheduleActivity activity;
}
