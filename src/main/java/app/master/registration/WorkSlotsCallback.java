/*
 * Runs after step 4 saves the weekly schedule. On success it dismisses the step's slots view, then
 * sends the master's fixed slots, which PublicWorkSlotsCallback stores once the server returns
 * them. A failed schedule save does nothing further.
 */
package app.master.registration;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.WorkSlots;

public class WorkSlotsCallback implements Callback<WorkSlots> {
  public final MasterRegistrationStep4Fragment step;

  @Override
  public void success(WorkSlots ignored, Response response) {
    // Dismissed before the fixed-slots request, so the view closes whatever that request's
    // outcome.
    step.workSlotsView.dismiss();
    // Update the fixed schedule
    RequestManager.getInstance().putFixedSlots(GlobalData.getInstance().getMaster(), GlobalData.getInstance().getMaster().public_work_slots, new PublicWorkSlotsCallback(this));
  }

  public WorkSlotsCallback(MasterRegistrationStep4Fragment step) {
    this.step = step;
  }

  @Override
  public void failure(RetrofitError error) {
  }
}
