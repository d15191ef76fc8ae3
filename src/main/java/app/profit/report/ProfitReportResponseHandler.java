/*
 * Callback that forwards each success and failure of the profit report request to the wrapped
 * delegate, passing the same result, Response and RetrofitError objects on unchanged.
 */
package app.profit.report;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.results.ReportProfitResult;

public class ProfitReportResponseHandler implements Callback<ReportProfitResult> {
    public final Callback<ReportProfitResult> delegate;

    public ProfitReportResponseHandler(ProfitReportLoader requestStore, Callback<ReportProfitResult> callback) {
        this.delegate = callback;
    }

    @Override
    public void success(ReportProfitResult reportProfitResult, Response response) {
        delegate.success(reportProfitResult, response);
    }

    @Override
    public void failure(RetrofitError error) {
        delegate.failure(error);
    }
}
