/*
 * Middle step of the slot chain started by MasterRegisterCallback. Non-null work slots are set on
 * the saved master, which becomes the GlobalData master and is reloaded, and fixed slots are then
 * requested through MasterSlotsCallback. A null result ends the chain quietly; a failure goes to
 * the register callback's caller, if it has one.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.storage.SalonUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.WorkSlots;

public class WorkSlotsCallback implements Callback<WorkSlots> {

    public final MasterRegisterCallback registerCallback;
    public final Master master;

    public WorkSlotsCallback(MasterRegisterCallback registerCallback, Master master) {
        super();
        this.registerCallback = registerCallback;
        this.master = master;
    }

    @Override
    public void success(WorkSlots workSlots, Response response) {
        if (workSlots != null) {
            master.workSlots = workSlots;
            GlobalData.getInstance().setMaster(master);
            SalonUtils.reloadModel(master);
            RequestManager.getInstance().getFixedSlots(master, new MasterSlotsCallback(this));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (registerCallback.callback != null) {
            registerCallback.callback.failure(error);
        }
    }

}
