/*
 * Applies the fixed slots returned by the server to the current employee, persists that employee,
 * and refreshes the slots view. The view is refreshed on failure as well, so it updates whichever
 * way the request ends.
 */
package app.salon.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.OrderingSlotsActivity;

public class OrderingSlotsCallback implements Callback<FixedSlots> {

    public final OrderingSlotsActivity activity;

    public OrderingSlotsCallback(OrderingSlotsActivity a) {
        activity = a;
    }

    @Override
    public void success(FixedSlots fixedSlots, Response response) {
        FixedSlots f = fixedSlots;
        Master master = GlobalData.getInstance().getCurrentEmployee();
        master.public_work_slots = f;
        // GlobalData's master is replaced only when the current employee is the logged-in master
        // itself. Any other employee is just saved.
        if(!master.isNotCurrentMaster()) {
            GlobalData.getInstance().setMaster(master);
        }
        master.save();
        OrderingSlotsActivity.refreshSlots(activity);
    }

    @Override
    public void failure(RetrofitError error) {
        OrderingSlotsActivity.refreshSlots(activity);
    }
}
