/*
 * Callback that forwards each success and failure of the incomes report request to the wrapped
 * delegate, passing the same result, Response and RetrofitError objects on unchanged.
 */
package app.income.report;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.results.ReportIncomesResult;

public class IncomeReportResponseHandler implements Callback<ReportIncomesResult> {

    public final Callback<ReportIncomesResult> delegate;

    public IncomeReportResponseHandler(IncomeReportLoader cache, Callback<ReportIncomesResult> callback) {
        delegate = callback;
    }

    @Override
    public void success(ReportIncomesResult reportIncomesResult, Response response) {
        delegate.success(reportIncomesResult, response);
    }

    @Override
    public void failure(RetrofitError error) {
        delegate.failure(error);
    }
}
