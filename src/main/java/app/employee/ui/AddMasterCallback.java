/*
 * Handles the reply to adding an existing employee. When the returned master has no work slots, it
 * asks RequestManager for both work and fixed slots, and then closes the screen; on failure it
 * does nothing, so the form stays open.
 */
package app.employee.ui;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;

public class AddMasterCallback implements Callback<Master> {

    public final AddExistingEmployeeFragment fragment;

    public AddMasterCallback(AddExistingEmployeeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Master newMaster, Response response) {

        // Slot requests start only when workSlots is null; the activity is closed in either case.
        if (newMaster.workSlots == null) {
            RequestManager.getInstance().getWorkSlots(newMaster, new MasterWorkSlotsCallback(this));
            RequestManager.getInstance().getFixedSlots(newMaster, new MasterFixedSlotsCallback(this));
        }
        // The fragment may be detached by the time the reply arrives, so its activity is checked
        // for null.
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
