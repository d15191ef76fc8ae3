/*
 * Receives the work-slots reply that EmployeeSaveCallback requests after a save; neither success
 * nor failure acts on the result.
 */
package app.employee.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.WorkSlots;

public class EditWorkSlotsCallback implements Callback<WorkSlots> {

    public EditWorkSlotsCallback(EmployeeSaveCallback saveCallback) {
    }

    @Override
    public void success(WorkSlots workSlots, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {

    }
}
