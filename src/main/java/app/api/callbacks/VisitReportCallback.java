/*
 * Passes a visit report to the wrapped callback after calling AppUtils.hideProgress(false). It
 * extends SilentCallback constructed with null rather than ErrorCallback, and on failure it runs
 * that inherited handling before the wrapped callback's failure.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.VisitReport;
import app.util.AppUtils;

public class VisitReportCallback extends RequestManager.SilentCallback<VisitReport>  {

    private final Callback<VisitReport> callback;

    public VisitReportCallback(RequestManager host, Callback<VisitReport> callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(VisitReport visitReport, Response response) {
        AppUtils.hideProgress(false);
        callback.success(visitReport, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
