/*
 * Persistent cache for the income-by-service report. It gives the base class a disk store of JSON
 * values keyed by IncomeByServiceKey and, on a miss, fetches the report from the API. The key's
 * dates are formatted to text before the call, and the caller's callback is wrapped in
 * IncomeByServiceCallback so the result comes back through it.
 */
package app.report.cache;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import app.api.ApiProvider;
import app.util.AppUtils;
import app.cache.request.DiskCacheStore;
import app.cache.request.ExpiringKey;
import app.cache.request.PersistentCache;

import retrofit.Callback;

import ru.dalvetix.SalonApp;

public class IncomeByServiceReportCache extends PersistentCache {

    @Override
    public DiskCacheStore<IncomeByServiceKey, JsonElement> createStore() {
        // The store names its file, key class and Gson value type so entries can be written and
        // read back as JsonElement.
        return new DiskCacheStore<IncomeByServiceKey, JsonElement>(SalonApp.instance) {
            @Override
            public TypeToken<JsonElement> valueType() {
                return new TypeToken<JsonElement>(){};
            }

            @Override
            public Class<IncomeByServiceKey> keyClass() {
                return IncomeByServiceKey.class;
            }

            @Override
            public String fileName() {
                return "IncomeByServiceReportCache";
            }
        };
    }

    @Override
    public void fetchFromNetwork(ExpiringKey key, Callback callback) {
        // The cast requires the base cache to pass only keys of this report's type.
        IncomeByServiceKey cacheKey = (IncomeByServiceKey)key;
        ApiProvider.getApi().getIncomeByServiceCategory(
                cacheKey.salonId,
                AppUtils.formatDate(cacheKey.dateFrom),
                AppUtils.formatDate(cacheKey.dateTo),
                cacheKey.categoryIds,
                new IncomeByServiceCallback(this, callback)
        );
    }
}
