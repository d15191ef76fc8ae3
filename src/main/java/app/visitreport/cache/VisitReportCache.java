/*
 * Network cache for visit reports, keyed by VisitReportRequest. While the device is offline, a
 * report stored on disk for the request is returned at once. In every other case the report is
 * loaded from the API, written to disk and then passed on. The disk store is an anonymous
 * DiskCacheStore that supplies its key class, value type and file name.
 */
package app.visitreport.cache;

import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.api.callbacks.VisitReportCallback;
import app.connection.ConnectionManager;
import app.util.AppUtils;
import app.cache.request.DiskCacheStore;
import app.cache.request.ExpiringKey;
import app.cache.request.NetworkCache;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.VisitReport;

public class VisitReportCache extends NetworkCache {

    public static VisitReportCache instance;

    /**
     * The store is tied to the application context and persists entries under the file name
     * returned below.
     */
    public DiskCacheStore<VisitReportRequest, VisitReport> cache =
            new DiskCacheStore<VisitReportRequest, VisitReport>(SalonApp.instance) {

        @Override
        public TypeToken<VisitReport> valueType() {
            // The anonymous TypeToken subclass keeps the generic VisitReport type available at
            // runtime for Gson.
            return new TypeToken<VisitReport>() {};
        }

        @Override
        public Class<VisitReportRequest> keyClass() {
            return VisitReportRequest.class;
        }

        @Override
        public String fileName() {
            return "VisitorReportRequestCache";
        }

    };

    @Override
    public void fetchFromNetwork(final ExpiringKey cacheKey, final Callback callback) {
        // Every key passed in must be a VisitReportRequest, or the cast throws ClassCastException.
        final VisitReportRequest request = (VisitReportRequest) cacheKey;

        // The disk cache is read only while offline; when online, the network is always used, even
        // if a stored report exists.
        if (!ConnectionManager.instance.isNetworkConnected()) {
            VisitReport fromCache = cache.readValue(request);
            if (fromCache != null){
                // A cache hit has no HTTP response, so callers receive null for it.
                callback.success(fromCache, null);
                return;
            }
        }
        // An offline cache miss still falls through to the network call.
        loadVisitReport(request, callback);
    }


    public final void loadVisitReport(final VisitReportRequest request,
            final Callback<VisitReport> callback) {
        RequestManager requestManager = RequestManager.getInstance();
        // Writes the report to the cache before forwarding it, so the next equal request made while
        // offline is served from the cache. Failures are forwarded and never cached.
        Callback<VisitReport> cachingCallback = new Callback<VisitReport>() {
            @Override
            public void success(VisitReport visitReport, Response response) {
                cache.writeValue(request, visitReport);
                callback.success(visitReport, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        };
        // A TreeMap keeps the parameters in key order: from, session_key, to.
        TreeMap<String, String> params = new TreeMap<>();
        SalonsAPI api = ApiProvider.getApi();
        params.put("session_key", requestManager.getSessionKey());
        params.put("from", AppUtils.formatDate(request.dateFrom));
        params.put("to", AppUtils.formatDate(request.dateTo));
        // The master, service and status lists are passed as separate arguments, not inside the
        // map.
        api.getVisitsReport(params, request.masterIds, request.serviceIds, request.statuses,
                new VisitReportCallback(requestManager, cachingCallback));
    }

}
