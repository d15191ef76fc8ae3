/*
 * After the public slots are saved, passes request code 123 and RESULT_OK to the visible sibling
 * fragment the dialog finds, so a ScheduleFragment there redraws its rows, then dismisses the
 * dialog. On failure the dialog stays open.
 */
package registration.schedule.dialog;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;

public class SlotsSaveCallback implements Callback<FixedSlots> {
    public final SlotsPickerDialog dialog;

    @Override public void success(final FixedSlots fixedSlots, final Response response) {
        Fragment parent = dialog.findVisibleSibling();
        if (parent != null) {
            parent.onActivityResult(123, Activity.RESULT_OK, null);
        }
        dialog.dismiss();
    }

    @Override public void failure(final RetrofitError error){}

    public SlotsSaveCallback(final SlotsPickerDialog dialog) {
        this.dialog = dialog;
    }
}
