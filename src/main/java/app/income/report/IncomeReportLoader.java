/*
 * Loads the incomes report for a date range and a selection of masters, kept in a PersistentCache
 * whose disk store holds ReportIncomesResult values under IncomeReportRequest keys.
 * fetchFromNetwork builds the query from the request's dates and the session key. It wraps the
 * caller's callback first in IncomeReportResponseHandler and then in IncomesReportCallback with
 * the shared RequestManager.
 */
package app.income.report;

import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;

import app.api.callbacks.IncomesReportCallback;
import app.api.callbacks.MasterIdMapper;
import app.api.callbacks.RequestManager;
import app.api.ApiProvider;
import app.master.EmployeeSelectionHelper;
import app.util.AppUtils;
import app.cache.request.DiskCacheStore;
import app.cache.request.ExpiringKey;
import app.cache.request.PersistentCache;

import retrofit.Callback;

import app.connection.ConnectionManager;
import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.api.results.ReportIncomesResult;

public class IncomeReportLoader extends PersistentCache<IncomeReportRequest, ReportIncomesResult> {

    @Override
    public DiskCacheStore<IncomeReportRequest, ReportIncomesResult> createStore() {
        return new DiskCacheStore<IncomeReportRequest, ReportIncomesResult>(SalonApp.instance) {
            @Override
            public TypeToken<ReportIncomesResult> valueType() {
                // The anonymous TypeToken subclass keeps ReportIncomesResult visible to Gson at
                // runtime.
                return new TypeToken<ReportIncomesResult>() {};
            }

            @Override
            public Class<IncomeReportRequest> keyClass() {
                return IncomeReportRequest.class;
            }

            @Override
            public String fileName() {
                return "IncomeReportRequestCache";
            }
        };
    }

    @Override
    public void fetchFromNetwork(IncomeReportRequest req, Callback<ReportIncomesResult> callback) {
        IncomeReportRequest request = req;
        RequestManager manager = RequestManager.getInstance();

        Date from = request.from;
        Date to = request.to;

        IncomeReportResponseHandler callbackWrapper = new IncomeReportResponseHandler(this, callback);
        if (!ConnectionManager.instance.isUsable()) {
            HashMap<String, String> params = new HashMap<String, String>();
            SalonsAPI api = ApiProvider.getApi();
            params.put("from", AppUtils.formatDate(from));
            params.put("to", AppUtils.formatDate(to));
            // from and to come from the request and are formatted by AppUtils.formatDate, while
            // the session key comes from the shared RequestManager.
            params.put("session_key", manager.getSessionKey());
            IncomesReportCallback apiCallback = new IncomesReportCallback(manager, callbackWrapper);
            // The master list sent is read from EmployeeSelectionHelper at call time and joined
            // through MasterIdMapper into one separate argument. request.masterIds takes part only
            // in the request's equality and hash.
            api.getIncomesForPeriod(params, AppUtils.join(EmployeeSelectionHelper.loadSelectedMasters(manager.getContext()), MasterIdMapper.INSTANCE), apiCallback);
        }
    }

}
