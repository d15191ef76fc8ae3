/*
 * After the work slots are saved, passes request code 123 and RESULT_OK to the visible sibling
 * fragment that the dialog finds, so a ScheduleFragment there redraws its rows, then dismisses the
 * dialog. On failure the dialog stays open with the user's choice.
 */
package registration.schedule.dialog;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.WorkSlots;

public class DayDialogSaveCallback implements Callback<WorkSlots> {
    public final ScheduleDayDialog dialog;

    @Override
    public void success(final WorkSlots schedule, final Response response) {
        Fragment parent = dialog.findVisibleSibling();
        if (parent != null) {
            parent.onActivityResult(123, Activity.RESULT_OK, null);
        }
        dialog.dismiss();
    }

    @Override
    public void failure(RetrofitError error) {
    }

    public DayDialogSaveCallback(final ScheduleDayDialog dialog) {
        this.dialog = dialog;
    }
}
