/*
 * Fetches availability one calendar month at a time and collects the days the server reports as
 * unavailable. Callers queue MonthRange values in pendingRanges and call loadNextMonth. It takes
 * one range as currentRange and sends a master, employee or customer request, and the shared
 * callback's reply handler records the result and calls loadNextMonth again. A single instance
 * lives in the static field. stop() empties the queue and listener and swaps in a fresh callback,
 * and the active flag decides whether replies are applied.
 */
package app.availability;

import android.content.Context;
import android.util.Log;

import app.api.ApiProvider;
import app.api.callbacks.AvailableDaysMasterCallback;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.util.CountryData;
import app.util.AppUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import retrofit.Callback;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;

public class AvailableDaysLoader {

    /**
     * Base for reply handlers; the loader sets stopped to silence a handler whose requests are
     * still on their way.
     */
    public static abstract class LoaderCallback<T> implements Callback<T> {
        public boolean stopped = false;
    }

    /**
     * Months with a stored reply, keyed by MonthRange.start.
     */
    public HashMap<Date, MonthRange> rangesByMonth;
    /**
     * A HashSet, so equal ranges collapse through MonthRange.equals and the order in which months
     * are picked is unspecified.
     */
    public HashSet<MonthRange> pendingRanges;
    /**
     * Days reported unavailable across all loaded months; this class never clears it, so it keeps
     * growing across stop and reactivation.
     */
    public HashSet<Date> unavailableDates;
    /**
     * Wrapped into each request's reply handler; stop() replaces it only when it is already set.
     */
    public LoaderCallback<HashMap<String, Boolean>> callback;

    public float duration;
    public int customerId;
    /**
     * Sent as ignore_event_ids[] on master and employee requests whenever it differs from
     * CountryData.NO_ID.
     */
    public int ignoreEventId;

    public MonthRange currentRange;
    public DaysListener listener;
    public Context context;

    public static AvailableDaysLoader instance;

    public boolean active = false;
    public MonthRange todayRange;

    /**
     * Lazily creates the single instance; the context from the first call is kept and later
     * contexts are ignored.
     */
    public static AvailableDaysLoader getInstance(Context context){
        if (instance == null) instance = new AvailableDaysLoader(context);
        return instance;
    }

    public void setActive(boolean isActive){
        Log.i("AvailableDays", "set active state: "+isActive);
        active = isActive;
        // After stop() this reaches the fresh callback, so its replies are applied again.
        if (callback != null) callback.stopped = false;
    }

    public void stop(){
        Log.i("AvailableDays", "stopped");
        listener = null;
        currentRange = null;
        pendingRanges.clear();
        // The old callback stays stopped for the replies already on their way, and requests
        // sent after reactivation get a new one.
        if (callback != null) {
            callback.stopped = true;
            callback = new AvailableDaysCallback(this);
        }
        setActive(false);
    }

    public AvailableDaysLoader(Context context){
        this.context = context;
        this.rangesByMonth = new HashMap<Date, MonthRange>();
        pendingRanges = new HashSet<MonthRange>();
        unavailableDates = new HashSet<Date>();
        // Built once, so it stays the month in which the loader was created.
        todayRange = new MonthRange(new Date());
    }

    public final void loadNextMonth(){
        // Starts nothing while a month is in flight, when the queue is empty or when the device is
        // offline; in that last case the ranges stay queued.
        if (currentRange == null && !pendingRanges.isEmpty()) {
            if (ConnectionManager.instance.isOnline()) {
                // Removed before the request is sent, which is why the failure path has to put it
                // back.
                currentRange = pendingRanges.iterator().next();
                pendingRanges.remove(currentRange);
                Log.i("AvailableDays", "month loading started: " + currentRange.start.toString());
                // The application object decides the request kind: master accounts send a
                // parameter map, and customer accounts pass customerId and the dates as separate
                // arguments.
                if (((SalonApp) this.context.getApplicationContext()).isMaster()) {
                    RequestManager requestManager = RequestManager.getInstance();
                    HashMap<String, String> params = new HashMap<String, String>();
                    SalonsAPI api = ApiProvider.getApi();
                    params.put("from", AppUtils.formatDate(currentRange.start));
                    params.put("to", AppUtils.formatDate(currentRange.end));
                    // Float.toString turns a duration of 1.5f into "1.5".
                    params.put("duration", Float.toString(duration));
                    params.put("session_key", requestManager.getSessionKey());
                    if (ignoreEventId != CountryData.NO_ID) {
                        params.put("ignore_event_ids[]", Integer.toString(ignoreEventId));
                    }
                    AvailableDaysMasterCallback masterCallback = new AvailableDaysMasterCallback(requestManager, callback);
                    // Employees query with their own id; other masters use the plain master
                    // endpoint.
                    if (GlobalData.getInstance().getCurrentEmployee().isEmployee()) {
                        api.getAvailableDaysEmployee(GlobalData.getInstance().getCurrentEmployee().id, params, masterCallback);
                    } else {
                        api.getAvailableDaysMaster(params, masterCallback);
                    }
                } else {
                    RequestManager requestManager = RequestManager.getInstance();
                    AppUtils.showProgress(false);
                    ApiProvider.getApi().getAvailableDaysCustomer(
                            customerId,
                            AppUtils.formatDate(currentRange.start),
                            AppUtils.formatDate(currentRange.end),
                            duration,
                            requestManager.getSessionKey(),
                            new AvailableDaysMasterCallback(requestManager, callback));
                }
            }
        }
    }

    /**
     * Covers one calendar month, from local midnight on the 1st to midnight on the last day. For
     * 15 March 10:42, start becomes 1 March 00:00, adding a month gives 1 April, and stepping back
     * a day gives an end of 31 March 00:00.
     */
    public static class MonthRange{
        public Date start;
        public Date end;
        public MonthRange(Date date){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.start = calendar.getTime();
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            this.end = calendar.getTime();
        }

        /**
         * Value equality on start and end lets ranges for the same month collapse in sets and act
         * as equal keys.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || MonthRange.class != o.getClass()) return false;

            MonthRange that = (MonthRange) o;

            if (!start.equals(that.start)) return false;
            return end.equals(that.end);
        }

        @Override
        public int hashCode() {
            int result = start.hashCode();
            result = 31 * result + end.hashCode();
            return result;
        }
    }

    /**
     * Marker type only; AvailableDaysCallback casts it to AvailableDaysCalendar.
     */
    public interface DaysListener {
    }
}
