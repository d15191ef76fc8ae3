/*
 * Stores the fixed slots returned by the save request on the master held by the parent callback,
 * replacing its public_work_slots. A failure leaves that master unchanged.
 */
package app.salon.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;

public class FixedSlotsCallback implements Callback<FixedSlots> {

    public final OrderingMasterSlotsCallback parent;

    public FixedSlotsCallback(OrderingMasterSlotsCallback parent) {
        this.parent = parent;
    }

    @Override
    public void success(FixedSlots fixedSlots, Response response) {
        parent.master.public_work_slots = fixedSlots;
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
