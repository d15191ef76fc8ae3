/*
 * Chains two requests. When the master's work slots arrive they are stored on the master. Then the
 * master's current fixed slots are saved, with a WorkSlotsCallback built around this callback.
 */
package app.salon.ui;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.OperationTimeChooseActivity;

public class MasterSlotsCallback implements Callback<WorkSlots> {

    public final Master master;

    public MasterSlotsCallback(OperationTimeChooseActivity activity,
                                     Master m) {
        master = m;
    }

    // after work slots are loaded, save the fixed slots
    @Override
    public void success(WorkSlots slots, Response response)
    {
        master.workSlots = slots;
        // public_work_slots is sent as it is at this moment. A failed work-slots request never
        // reaches this save.
        RequestManager.getInstance().saveCurrentFixedSlots(master.public_work_slots,
                new WorkSlotsCallback(this));
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
