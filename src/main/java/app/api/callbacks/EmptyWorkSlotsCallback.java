package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.WorkSlots;

/**
 * Both results are ignored: getWorkSlots has already stored the slots on the employee. The
 * constructor argument is not kept.
 */
public class EmptyWorkSlotsCallback implements Callback<WorkSlots> {

    public EmptyWorkSlotsCallback(EmployeeSyncCallback employeeSyncCallback) {
    }

    @Override
    public void success(WorkSlots workSlots, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {

    }

}
