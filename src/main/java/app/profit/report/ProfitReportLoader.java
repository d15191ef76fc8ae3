/*
 * Loads the profit report for a date range and keeps results in a PersistentCache whose disk store
 * holds ReportProfitResult values under ProfitReportRequest keys. createStore fixes the value
 * type, key class and file name. fetchFromNetwork sends the request dates and the session key, and
 * wraps the caller's callback first in ProfitReportResponseHandler and then in
 * ProfitReportCallback with the shared RequestManager.
 */
package app.profit.report;

import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;

import app.api.callbacks.ProfitReportCallback;
import app.api.callbacks.RequestManager;
import app.api.ApiProvider;
import app.util.AppUtils;
import app.cache.request.DiskCacheStore;
import app.cache.request.ExpiringKey;
import app.cache.request.PersistentCache;

import retrofit.Callback;

import app.connection.ConnectionManager;
import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.api.results.ReportProfitResult;

public class ProfitReportLoader extends PersistentCache<ProfitReportRequest, ReportProfitResult> {

    @Override
    public DiskCacheStore<ProfitReportRequest, ReportProfitResult> createStore() {
        return new DiskCacheStore<ProfitReportRequest, ReportProfitResult>(SalonApp.instance) {
            @Override
            public TypeToken<ReportProfitResult> valueType() {
                // The anonymous TypeToken subclass keeps ReportProfitResult visible to Gson at
                // runtime.
                return new TypeToken<ReportProfitResult>() {};
            }

            @Override
            public Class<ProfitReportRequest> keyClass() {
                return ProfitReportRequest.class;
            }

            @Override
            public String fileName() {
                return "ProfitReportRequestCache";
            }
        };
    }

    @Override
    public void fetchFromNetwork(ProfitReportRequest req, Callback<ReportProfitResult> callback) {
        ProfitReportRequest request = req;
        RequestManager manager = RequestManager.getInstance();

        Date from = request.from;
        Date to = request.to;

        ProfitReportResponseHandler callbackWrapper = new ProfitReportResponseHandler(this, callback);
        if (!ConnectionManager.instance.isUsable()) {
            HashMap<String, String> params = new HashMap<String, String>();
            SalonsAPI api = ApiProvider.getApi();
            // from and to are taken from the request and formatted by AppUtils.formatDate.
            params.put("from", AppUtils.formatDate(from));
            params.put("to", AppUtils.formatDate(to));
            params.put("session_key", manager.getSessionKey());
            // Unlike the incomes query, no master list is sent, so the result depends only on the
            // dates and the session.
            api.getProfitForPeriod(params, new ProfitReportCallback(manager, callbackWrapper));
        }
    }

}
