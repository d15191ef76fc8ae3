/*
 * Turns a JSON object keyed by year-month strings into GeneralReportItem values. Each month is
 * stored as a GeneralReportEntity dated at the start of that month, and the wrapped callback
 * receives the item map rather than the raw JSON. Errors get the inherited handling first and are
 * then forwarded.
 */
package app.api.callbacks;

import com.google.gson.JsonElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GeneralReportEntity;
import ru.dalvetix.model.GeneralReportItem;

import app.net.convert.GsonFactory;
import app.util.AppUtils;

public class GeneralReportCallback extends RequestManager.SilentCallback<JsonElement> {

    public final Callback callback;

    public GeneralReportCallback(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(JsonElement element, Response response) {
        AppUtils.hideProgress(false);
        // TreeMap keeps the keys sorted; for zero-padded yyyy-MM keys, string order is also
        // chronological order.
        Map<String, GeneralReportItem> items = new TreeMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.US);
        // The body must be a JSON object, since Gson's getAsJsonObject throws
        // IllegalStateException otherwise.
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            GeneralReportItem item = GsonFactory.getGson().fromJson(entry.getValue(), GeneralReportItem.class);
            items.put(entry.getKey(), item);
        }
        for (String key : items.keySet()) {
            try {
                Date date = sdf.parse(key);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The parsed month is normalized through AppUtils.startOfMonth before the entity
                // is built.
                calendar = AppUtils.startOfMonth(calendar);
                GeneralReportEntity generalReportEntity = new GeneralReportEntity(calendar.getTime(), items.get(key));
                generalReportEntity.save();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The callback gets the Map<String, GeneralReportItem>, not the JsonElement this class is
        // typed on.
        callback.success(items, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
