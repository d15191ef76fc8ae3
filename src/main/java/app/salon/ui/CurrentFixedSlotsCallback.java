/*
 * Retrofit callback for a master's fixed work slots. On success it stores the slots on the
 * parent's master, saves the master and refreshes the activity's slots. On failure it only
 * refreshes.
 */
package app.salon.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.OperationTimeChooseActivity;

public class CurrentFixedSlotsCallback implements Callback<FixedSlots> {

    public final OperationTimeChooseActivity.SlotsSaveCallback parent;

    public CurrentFixedSlotsCallback(OperationTimeChooseActivity.SlotsSaveCallback parent) {
        this.parent = parent;
    }

    @Override
    public void success(FixedSlots fixedSlots, Response response) {
        Master master = parent.master;
        master.public_work_slots = fixedSlots;
        // GlobalData gets the master only when it is the current master, so editing another
        // master's slots leaves the global master unchanged.
        if (!master.isNotCurrentMaster()) GlobalData.getInstance().setMaster(parent.master);
        parent.master.save();

        OperationTimeChooseActivity.refreshSlots(parent.activity);
    }

    @Override
    public void failure(RetrofitError error) {
        // Refreshing on failure too means the screen is redrawn whether or not the request
        // succeeded.
        OperationTimeChooseActivity.refreshSlots(parent.activity);
    }
}
