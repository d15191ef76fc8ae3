/*
 * Forwards a clients report to the wrapped callback after hiding the progress indicator. Errors
 * get the inherited handling first and are then forwarded unchanged.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.ClientsReport;

import app.util.AppUtils;

public class ClientsReportCallback extends RequestManager.SilentCallback<ClientsReport> {

    public final Callback callback;

    public ClientsReportCallback(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(ClientsReport report, Response response) {
        // Progress is hidden before the callback runs, so any indicator the callback shows is not
        // hidden by this call.
        AppUtils.hideProgress(false);
        callback.success(report, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
