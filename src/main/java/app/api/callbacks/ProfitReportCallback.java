/*
 * Forwards a profit report to the wrapped callback after hiding the progress indicator. Errors
 * pass through the inherited handling before being forwarded unchanged.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.results.ReportProfitResult;

import app.util.AppUtils;

public class ProfitReportCallback extends RequestManager.SilentCallback<ReportProfitResult> {

    public final Callback callback;

    public ProfitReportCallback(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(ReportProfitResult result, Response response) {
        AppUtils.hideProgress(false);
        // The result is passed on as received, with nothing stored locally.
        callback.success(result, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
