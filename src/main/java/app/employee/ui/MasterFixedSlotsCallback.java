/*
 * Receives the fixed-slots reply that AddMasterCallback requests for a newly added master that has
 * no work slots; neither handler acts on the result.
 */
package app.employee.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;

public class MasterFixedSlotsCallback implements Callback<FixedSlots> {

    public MasterFixedSlotsCallback(AddMasterCallback callback){
    }

    @Override
    public void success(FixedSlots fixedSlots, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
