/*
 * Wraps a Retrofit callback for the income-by-service request and passes each success and failure
 * unchanged to the delegate given at construction.
 */
package app.report.cache;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The cache argument is accepted for the signature only; only the callback is kept.
 */
public class IncomeByServiceCallback implements Callback<JsonElement> {
    public final Callback<JsonElement> delegate;

    public IncomeByServiceCallback(IncomeByServiceReportCache cache, Callback<JsonElement> callback) {
        this.delegate = callback;
    }

    @Override
    public void success(JsonElement jsonElement, Response response) {
        delegate.success(jsonElement, response);
    }

    @Override
    public void failure(RetrofitError error) {
        delegate.failure(error);
    }
}
