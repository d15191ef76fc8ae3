/*
 * Callback for the per-master fixed-slot request made during employee sync; it ignores both the
 * returned slots and any error, so nothing is stored.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;

public class FixedSlotsCallback implements Callback<FixedSlots> {

    public FixedSlotsCallback(EmployeeSyncCallback employeeSyncCallback) {
    }

    @Override
    public void success(FixedSlots fixedSlots, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {

    }

}
