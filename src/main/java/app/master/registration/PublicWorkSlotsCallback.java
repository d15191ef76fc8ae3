/*
 * Stores the fixed schedule returned after the step-4 save as the global master's
 * public_work_slots. A failure leaves the stored value as it was.
 */
package app.master.registration;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;
import ru.dalvetix.model.GlobalData;

public class PublicWorkSlotsCallback implements Callback<FixedSlots> {

  @Override
  public void success(FixedSlots ignored, Response response) {
    // Needs a current master in GlobalData.
    GlobalData.getInstance().getMaster().public_work_slots = ignored;
  }

  public PublicWorkSlotsCallback(WorkSlotsCallback callback) {
  }

  @Override
  public void failure(RetrofitError error) {
  }
}
