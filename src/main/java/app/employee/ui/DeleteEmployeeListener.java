/*
 * Dialog button listener that deletes the employee shown by EmployeeProfileFragment. It reads the
 * master id, shows progress and calls the delete API through MasterDeleteCallback, passing it the
 * session key and that same id. The wrapped callback closes the activity on success.
 */
package app.employee.ui;

import android.content.DialogInterface;

import app.api.ApiProvider;
import app.api.callbacks.MasterDeleteCallback;
import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteEmployeeListener implements DialogInterface.OnClickListener {

    public final EmployeeProfileFragment fragment;

    public DeleteEmployeeListener(EmployeeProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        RequestManager requestManager = RequestManager.getInstance();
        // The id is read when the button is pressed, so fragment.master must already be set or
        // this throws.
        int masterId = fragment.master.id;

        Callback<Object> responseCallback = new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // The fragment may be detached when the reply arrives; on failure nothing happens
                // and the screen stays open.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().finish();
                }
            }

            @Override public void failure(RetrofitError error) {}
        };
        AppUtils.showProgress(false);
        ApiProvider.getApi().deleteEmployee(masterId, requestManager.getSessionKey(),
                new MasterDeleteCallback(requestManager, masterId, responseCallback));
    }

}
