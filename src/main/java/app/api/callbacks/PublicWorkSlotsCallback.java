/*
 * Last step of the chain started by MasterWorkSlotsCallback. It attaches the fixed slots to that
 * callback's master, publishes and saves the master again, then gives it to the original caller.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;
import ru.dalvetix.model.GlobalData;

public class PublicWorkSlotsCallback implements Callback<FixedSlots>  {

    private final MasterWorkSlotsCallback owner;

    public PublicWorkSlotsCallback(MasterWorkSlotsCallback owner) {
        this.owner = owner;
    }

    @Override
    public void success(FixedSlots fixedSlots, Response response) {
        owner.master.public_work_slots = fixedSlots;
        GlobalData.getInstance().setMaster(owner.master);
        owner.host.saveUser(owner.master);
        // The caller gets the master together with this second request's response, not the first
        // one.
        owner.callback.success(owner.master, response);
    }

    @Override
    public void failure(RetrofitError error) {
        // the master is still delivered without public slots
        owner.callback.success(owner.master, null);
    }
}
