/*
 * Retrofit callback for saving a customer group. On success it marks the edit activity's result as
 * RESULT_OK and finishes it, whatever the response body; a failure leaves the screen open.
 */
package app.customers.ui;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.customergroups.CustomerGroupEditActivity;

public class CustomerGroupSaveCallback implements Callback<Object> {

    public final CustomerGroupEditActivity activity;

    public CustomerGroupSaveCallback(CustomerGroupEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Object o, Response response) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
