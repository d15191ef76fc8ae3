/*
 * Loads the clients report for the current session and keeps results in a PersistentCache keyed by
 * ClientsReportRequest. createStore supplies a disk store that holds ClientsReport values under a
 * fixed file name, with Gson type information for the values. fetchFromNetwork sends the API
 * request and wraps the caller's callback twice: first in ClientsReportResponseHandler, then in
 * ClientsReportCallback together with the shared RequestManager.
 */
package app.clients.report;

import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

import app.api.callbacks.ClientsReportCallback;
import app.api.callbacks.RequestManager;
import app.api.ApiProvider;
import app.cache.request.DiskCacheStore;
import app.cache.request.ExpiringKey;
import app.cache.request.PersistentCache;

import retrofit.Callback;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.ClientsReport;

public class ClientsReportLoader extends PersistentCache<ClientsReportRequest, ClientsReport> {


    @Override
    public DiskCacheStore<ClientsReportRequest, ClientsReport> createStore() {
        return new DiskCacheStore<ClientsReportRequest, ClientsReport>(SalonApp.instance) {
            @Override
            public TypeToken<ClientsReport> valueType() {
                // The empty anonymous subclass keeps the generic type ClientsReport available to
                // Gson at runtime.
                return new TypeToken<ClientsReport>() {};
            }

            @Override
            public Class<ClientsReportRequest> keyClass() {
                return ClientsReportRequest.class;
            }

            @Override
            public String fileName() {
                return "ClientsReportRequestCache";
            }
        };
    }


    @Override
    public void fetchFromNetwork(ClientsReportRequest req, Callback<ClientsReport> callback) {
        ClientsReportRequest request = req;

        RequestManager manager = RequestManager.getInstance();
        ClientsReportResponseHandler callbackWrapper = new ClientsReportResponseHandler(this, callback);
        TreeMap<String, String> params = new TreeMap<String, String>();
        SalonsAPI api = ApiProvider.getApi();
        // Only the session key is sent, so no field of the request narrows the report.
        params.put("session_key", manager.getSessionKey());
        api.getClientsReport(params, new ClientsReportCallback(manager, callbackWrapper));
    }

}
