/*
 * Receives the fixed-slots reply that EmployeeSaveCallback requests after a save; neither success
 * nor failure acts on the result.
 */
package app.employee.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;

public class EditFixedSlotsCallback implements Callback<FixedSlots> {

    public EditFixedSlotsCallback(EmployeeSaveCallback saveCallback) {
    }

    @Override
    public void success(FixedSlots fixedSlots, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {

    }

}
