/*
 * Retrofit callback that stores fetched fixed slots on the master held by the given
 * MasterSlotsCallback. It neither saves the master nor refreshes any screen, and failure leaves
 * the master unchanged.
 */
package app.salon.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;

public class WorkSlotsCallback implements Callback<FixedSlots> {
    public final MasterSlotsCallback target;

    public WorkSlotsCallback(MasterSlotsCallback target) {
        this.target = target;
    }

    @Override
    public void success(FixedSlots fixedSlots, Response response) {
        target.master.public_work_slots = fixedSlots;
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
