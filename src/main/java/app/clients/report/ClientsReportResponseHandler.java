/*
 * Callback that forwards each success and failure of the clients report request to the wrapped
 * delegate, passing the same report, Response and RetrofitError objects on unchanged.
 */
package app.clients.report;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.ClientsReport;

public class ClientsReportResponseHandler implements Callback<ClientsReport> {
    public final Callback<ClientsReport> delegate;

    public ClientsReportResponseHandler(ClientsReportLoader requestStore, Callback<ClientsReport> callback) {
        this.delegate = callback;
    }

    @Override
    public void success(ClientsReport clientsReport, Response response) {
        delegate.success(clientsReport, response);
    }

    @Override
    public void failure(RetrofitError error) {
        delegate.failure(error);
    }
}
