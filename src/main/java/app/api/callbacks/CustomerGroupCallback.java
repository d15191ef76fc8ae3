package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.model.customergroups.CustomerGroupSpec;
import app.util.AppUtils;

/**
 * Saves the received customer group, notifies observers of the customer group content
 * and then passes the group on to the original callback.
 */

public class CustomerGroupCallback extends RequestManager.ErrorCallback<CustomerGroup> {

    private final RequestManager host;
    private final Callback<CustomerGroup> callback;

    /**
     * host is kept only for its context, to reach the content resolver.
     */
    public CustomerGroupCallback(RequestManager host, Callback<CustomerGroup> callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void success(CustomerGroup group, Response response) {
        AppUtils.hideProgress(false);

        group.save();

        // Notified after the save so that observers querying customer groups see the stored row
        // before the caller is told.
        host.getContext().getContentResolver().notifyChange(CustomerGroupSpec.CONTENT_URI, null);

        callback.success(group, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }


}
