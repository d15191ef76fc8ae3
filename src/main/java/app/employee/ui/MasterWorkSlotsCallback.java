/*
 * Receives the work-slots reply that AddMasterCallback requests for a newly added master that has
 * no work slots; neither handler acts on the result.
 */
package app.employee.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.WorkSlots;

public class MasterWorkSlotsCallback implements Callback<WorkSlots> {

    public MasterWorkSlotsCallback(AddMasterCallback callback){
    }

    @Override
    public void success(WorkSlots workSlots, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
