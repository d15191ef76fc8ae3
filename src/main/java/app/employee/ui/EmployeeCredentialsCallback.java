/*
 * Closes EmployeeCredentialsActivity once the server returns the master; on failure the activity
 * stays open.
 */
package app.employee.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;
import ru.dalvetix.screens.salons.EmployeeCredentialsActivity;

public class EmployeeCredentialsCallback implements Callback<Master> {

    public final EmployeeCredentialsActivity activity;

    public EmployeeCredentialsCallback(EmployeeCredentialsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Master master, Response response) {
        // The returned master is not read, so any successful reply ends the screen.
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
