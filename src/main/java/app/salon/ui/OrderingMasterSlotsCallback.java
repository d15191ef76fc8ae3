/*
 * Chains two requests for the ordering screen. The loaded work slots are stored on the master, and
 * then its fixed slots are saved. FixedSlotsCallback writes the server's copy back to this
 * object's master.
 */
package app.salon.ui;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.OrderingSlotsActivity;

public class OrderingMasterSlotsCallback implements Callback<WorkSlots> {

    public final Master master;

    public OrderingMasterSlotsCallback(OrderingSlotsActivity activity,
                                Master m) {
        master = m;
    }

    // after work slots are loaded, save the fixed slots
    @Override
    public void success(WorkSlots slots, Response response)
    {
        master.workSlots = slots;
        // Passing this lets FixedSlotsCallback reach the same master through its parent field. If
        // the first request fails, nothing is saved.
        RequestManager.getInstance().saveCurrentFixedSlots(master.public_work_slots,
                new FixedSlotsCallback(this));
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
