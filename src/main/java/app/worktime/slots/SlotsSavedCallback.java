/*
 * Second step after WorkSlotsCallback: once the fixed slots are saved, it stores the reply on the
 * host's master and finishes the host's BreakTimeActivity with RESULT_OK.
 */
package app.worktime.slots;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;

public class SlotsSavedCallback implements Callback<FixedSlots>
{
	public final WorkSlotsCallback host;

	//----------------------------------------------------------------------------------------------
	public SlotsSavedCallback(WorkSlotsCallback host)
	{
		this.host = host;
	}
	//----------------------------------------------------------------------------------------------


	@Override
	public void success(FixedSlots fixedSlots, Response response)
	{
		// Master and activity are read through the host, so this callback depends on the
		// WorkSlotsCallback that created it.
		host.master.public_work_slots = fixedSlots;

		host.activity.setResult(Activity.RESULT_OK);
		host.activity.finish();
	}

	@Override
	public void failure(RetrofitError error)
	{

	}
}
