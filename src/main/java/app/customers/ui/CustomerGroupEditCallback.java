/*
 * Retrofit callback for a customer group edit request. On success it reports RESULT_OK to the
 * screen that started the activity and closes it; a failure changes nothing.
 */
package app.customers.ui;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.screens.customergroups.CustomerGroupEditActivity;

public class CustomerGroupEditCallback implements Callback {

    public final CustomerGroupEditActivity activity;

    public CustomerGroupEditCallback(CustomerGroupEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Object gr, Response response) {
        CustomerGroup group = (CustomerGroup) gr;
        // The result is set before finish so that the caller sees RESULT_OK; if no result is set,
        // the caller gets the default cancelled result.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {
    }

}
