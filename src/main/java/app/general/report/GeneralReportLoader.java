/*
 * Loads the general report for a date range as a map from month to GeneralReportItem, held in a
 * NetworkCache in memory and in a disk store of its own. The API and the disk store key the map by
 * month strings in yyyy-MM form. toDateMap turns these into Date keys, both when the constructor
 * preloads every stored entry and whenever a value goes to a callback. fetchFromNetwork may answer
 * from the disk store; otherwise it calls loadPeriod, which writes each successful reply to disk
 * before passing it on.
 */
package app.general.report;

import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.api.callbacks.GeneralReportCallback;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.api.ApiProvider;
import app.util.AppUtils;
import app.cache.request.DiskCacheStore;
import app.cache.request.ExpiringKey;
import app.cache.request.NetworkCache;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GeneralReportItem;

public class GeneralReportLoader extends NetworkCache<GeneralReportRequest, Map<Date, GeneralReportItem>> {

    public static final String GENERAL_REPORT_CACHE_NAME = "GeneralReportRequestCache";
    /**
     * Shared parser for month keys. With this pattern a key parses to midnight at the start of the
     * first day of that month, in the default time zone.
     */
    public SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);

    /**
     * Field initializers run before the constructor body, so this store is ready when the
     * constructor reads it. It keeps the string-keyed form that the API callback delivers.
     */
    public DiskCacheStore<GeneralReportRequest, Map<String, GeneralReportItem>> cache = new DiskCacheStore<GeneralReportRequest, Map<String, GeneralReportItem>>(SalonApp.instance) {
        @Override
        public TypeToken<Map<String, GeneralReportItem>> valueType() {
            return new TypeToken<Map<String, GeneralReportItem>>() {
            };
        }

        @Override
        public Class<GeneralReportRequest> keyClass() {
            return GeneralReportRequest.class;
        }

        @Override
        public String fileName() {
            return GENERAL_REPORT_CACHE_NAME;
        }
    };

    public GeneralReportLoader() {
        // Each stored entry is converted to Date keys and copied into the inherited entries map.
        Map<GeneralReportRequest, Map<String, GeneralReportItem>> all = cache.loadAll();
        Set<GeneralReportRequest> keys = all.keySet();
        for (GeneralReportRequest key : keys) {
            Map<String, GeneralReportItem> value = all.get(key);
            entries.put(key, toDateMap(value));
        }
    }

    /**
     * Always queries the server, bypassing the disk read in fetchFromNetwork. In offline mode nothing is sent
     * and the callback is never invoked.
     */
    public final void loadPeriod(final GeneralReportRequest request, final Callback<Map<Date, GeneralReportItem>> callback) {
        RequestManager manager = RequestManager.getInstance();

        Date from = request.from;
        Date to = request.to;

        Callback <Map<String, GeneralReportItem>> callbackWrapper = new Callback <Map<String, GeneralReportItem>>() {
            @Override
            public void success(Map<String, GeneralReportItem> r, Response response) {
                // The reply is written to disk, still with string keys, before the callback runs,
                // so a later fetchFromNetwork can find it in the store.
                cache.writeValue(request, r);
                callback.success(toDateMap(r), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        };

        if (!ConnectionManager.instance.isUsable()) {
            TreeMap<String, String> params = new TreeMap<String, String>();
            SalonsAPI api = ApiProvider.getApi();
            // from and to are formatted by AppUtils.formatDate, and the TreeMap keeps the
            // parameters ordered by name.
            params.put("from", AppUtils.formatDate(from));
            params.put("to", AppUtils.formatDate(to));
            params.put("session_key", manager.getSessionKey());
            api.getGeneralReportForPeriod(params, new GeneralReportCallback(manager, callbackWrapper));
        }

    }


    @Override
    public void fetchFromNetwork(GeneralReportRequest req, Callback<Map<Date, GeneralReportItem>> callback) {
        GeneralReportRequest request = req;
        if (ConnectionManager.instance.isUsable()) {
            // When a stored value is found, the caller gets it as a Date-keyed map with a null
            // Response and no request is made, so callbacks must accept a null Response.
            Map<String, GeneralReportItem> cached = cache.readValue(request);
            if (cached != null) {
                callback.success(toDateMap(cached), null);
                return;
            }
        }

        // Reached when the branch above is skipped or finds nothing stored.
        loadPeriod(request, callback);
    }

    /**
     * Returns the entries in ascending date order; value must not be null. A key that fails to
     * parse is left out after its stack trace is printed. If two keys parse to the same Date, the
     * value seen last is kept.
     */
    public final TreeMap<Date, GeneralReportItem> toDateMap(Map<String, GeneralReportItem> value) {
        TreeMap<Date, GeneralReportItem> dateMap = new TreeMap<Date, GeneralReportItem>();
        Set<String> keys = value.keySet();
        for (String key : keys) {
            try {
                dateMap.put(monthFormat.parse(key), value.get(key));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dateMap;
    }
}
