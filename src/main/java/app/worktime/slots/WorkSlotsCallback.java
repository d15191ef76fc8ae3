/*
 * Chains two requests for BreakTimeActivity. When the work slots arrive they are stored on the
 * master, and then the master's current fixed slots are saved. A SlotsSavedCallback finishes the
 * activity only after that save succeeds.
 */
package app.worktime.slots;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.work_time_break.BreakTimeActivity;

public class WorkSlotsCallback implements Callback<WorkSlots>
{
	public final BreakTimeActivity activity;
	public final Master master;

	//----------------------------------------------------------------------------------------------
	public WorkSlotsCallback(BreakTimeActivity activity, Master master)
	{
		this.activity = activity;
		this.master = master;
	}
	//----------------------------------------------------------------------------------------------

	@Override
	public void success(WorkSlots workSlots, Response response)
	{
		master.workSlots = workSlots;

		RequestManager manager = RequestManager.getInstance();
		// Sends whatever public_work_slots the master holds at this moment; passing this gives
		// SlotsSavedCallback the same master and activity.
		manager.saveCurrentFixedSlots(master.public_work_slots, new SlotsSavedCallback(this));
	}

	@Override
	public void failure(RetrofitError error)
	{

	}
}
