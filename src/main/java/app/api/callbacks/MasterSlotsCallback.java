/*
 * Ends the slot chain started by WorkSlotsCallback. The returned fixed slots become
 * public_work_slots of the master currently held in GlobalData, which is then stored back and
 * reloaded. With no current master, or on failure, nothing changes.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

import app.storage.SalonUtils;

public class MasterSlotsCallback implements Callback<FixedSlots> {

    public MasterSlotsCallback(WorkSlotsCallback workSlotsCallback) {
    }

    @Override
    public void success(FixedSlots fixedSlots, Response response) {
        Master master = GlobalData.getInstance().getMaster();
        if(master != null){
            master.public_work_slots = fixedSlots;
            GlobalData.getInstance().setMaster(master);
            SalonUtils.reloadModel(master);
        }
    }

    @Override
    public void failure(RetrofitError error) {}

}
