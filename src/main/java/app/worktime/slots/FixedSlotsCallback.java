/*
 * Retrofit callback for a FixedSlots request made from BreakTimeActivity. On success it stores the
 * returned slots on the given master and closes the activity with RESULT_OK, and a failure does
 * nothing.
 */
package app.worktime.slots;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.work_time_break.BreakTimeActivity;

public class FixedSlotsCallback implements Callback<FixedSlots>
{
	public final BreakTimeActivity activity;
	public final Master master;

	//----------------------------------------------------------------------------------------------
	public FixedSlotsCallback(BreakTimeActivity activity, Master master)
	{
		this.activity = activity;
		this.master = master;
	}
	//----------------------------------------------------------------------------------------------

	@Override
	public void success(FixedSlots fixedSlots, Response response)
	{
		// The master is updated before finish, so anything holding the same Master object sees the
		// returned slots.
		master.public_work_slots = fixedSlots;

		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void failure(RetrofitError error)
	{

	}
}
