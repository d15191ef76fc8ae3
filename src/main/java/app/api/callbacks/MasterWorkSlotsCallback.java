/*
 * First step of a two-request chain. It stores the received work slots on the master, publishes
 * and saves that master, then requests the master's fixed slots with a PublicWorkSlotsCallback
 * that finishes the chain.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.WorkSlots;

public class MasterWorkSlotsCallback implements Callback<WorkSlots>  {

    /**
     * These fields are package-private so that PublicWorkSlotsCallback can read host, master and
     * callback.
     */
    final RequestManager host;
    final Master master;
    final Callback<? super Master> callback;

    public MasterWorkSlotsCallback(RequestManager host, Master master, Callback<? super Master> callback) {
        this.host = host;
        this.master = master;
        this.callback = callback;
    }

    @Override
    public void success(WorkSlots workSlots, Response response) {
        master.workSlots = workSlots;
        GlobalData.getInstance().setMaster(master);
        host.saveUser(master);
        host.getFixedSlots(master, new PublicWorkSlotsCallback(this));
    }

    @Override
    public void failure(RetrofitError error) {
        // This is a plain Callback, so no inherited error handling runs. The error goes straight
        // to the caller and the fixed slots are never requested.
        callback.failure(error);
    }
}
