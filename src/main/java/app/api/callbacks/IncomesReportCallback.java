/*
 * Forwards an incomes report to the wrapped callback after hiding the progress indicator. Errors
 * pass through the inherited handling before being forwarded unchanged.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.results.ReportIncomesResult;

import app.util.AppUtils;

public class IncomesReportCallback extends RequestManager.SilentCallback<ReportIncomesResult> {

    public final Callback callback;

    public IncomesReportCallback(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(ReportIncomesResult result, Response response) {
        AppUtils.hideProgress(false);
        callback.success(result, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // The inherited handling runs before the wrapped callback is told of the error.
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
