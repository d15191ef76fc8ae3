/*
 * Handles the reply to saving an employee profile. Depending on the caller's flag it reloads the
 * saved master's work and fixed slots. It then hands the master's id back to the calling activity
 * with RESULT_OK and finishes it.
 */
package app.employee.ui;

import android.app.Activity;
import android.content.Intent;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;

public class EmployeeSaveCallback implements Callback<Master> {

    /**
     * Shared by reference with the caller. Only the first entry is read, so the array must hold at
     * least one element.
     */
    public final boolean flags[];
    public final EmployeeProfileFragment fragment;

    public EmployeeSaveCallback(EmployeeProfileFragment employeeProfileFragment, boolean[] changed) {
        fragment = employeeProfileFragment;
        flags = changed;
    }

    @Override
    public void success(Master master, Response response) {
        // When true, both slot lists are requested for the saved master, and the replies go to the
        // Edit slot callbacks.
        if (flags[0]) {
            RequestManager.getInstance().getWorkSlots(master, new EditWorkSlotsCallback(this));
            RequestManager.getInstance().getFixedSlots(master, new EditFixedSlotsCallback(this));
        }

        if (fragment.getActivity() != null) {
            Intent intent = new Intent();
            // The result carries the saved master's id under
            // EmployeeProfileFragment.EXTRA_MASTER_ID.
            intent.putExtra(EmployeeProfileFragment.EXTRA_MASTER_ID, master.id);
            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
            fragment.getActivity().finish();
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }

}
