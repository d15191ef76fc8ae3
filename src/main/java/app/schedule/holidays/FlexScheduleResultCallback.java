/*
 * Retrofit callback that, when a save in EditFlexScheduleActivity succeeds, returns the date
 * together with the activity's startSlot and endSlot as a RESULT_OK result and finishes the
 * activity. On failure nothing happens and the activity stays open.
 */
package app.schedule.holidays;

import android.app.Activity;
import android.content.Intent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.schedule.EditFlexScheduleActivity;

public class FlexScheduleResultCallback implements Callback<Object> {
    @Override
    public void success(Object s, Response response) {
        Intent res = new Intent();
        res.putExtra("EditFlexScheduleActivity.EXTRA_DATE_TO_EDIT", EditFlexScheduleActivity.getDateOf(activity).getTime());
        // FlexScheduleFragment reads these as min and max slots, storing the slots from startSlot
        // up to but not including endSlot. Because the min extra is present, the fragment stores
        // this range instead of removing the date.
        res.putExtra("EditFlexScheduleActivity.EXTRA_MIN_SLOT", activity.startSlot);
        res.putExtra("EditFlexScheduleActivity.EXTRA_MAX_SLOT", activity.endSlot);
        activity.setResult(Activity.RESULT_OK, res);
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {}

    public FlexScheduleResultCallback(EditFlexScheduleActivity activity) {
        this.activity = activity;
    }

    public final EditFlexScheduleActivity activity;
}
