/*
 * Loads a date range's expenses in the background and syncs the local database with the server.
 * The constructor turns one date (its whole month) or an explicit start/end pair into startDate
 * and endDate. onStartLoading delivers local rows at once, registers a content observer once and
 * forces a background load. Offline, local rows are merged and filtered to the range. Online, the
 * server list replaces local rows in that range, then is merged, filtered and sorted newest first.
 * Any exception yields null.
 */
package app.consumption.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;

import androidx.loader.content.AsyncTaskLoader;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.api.callbacks.ImagePicker;
import app.util.AppUtils;

import ru.dalvetix.model.consumption.Consume;
import ru.dalvetix.model.consumption.ConsumeSpec;

import app.db.ActiveQuery;

public class ConsumeLoader extends AsyncTaskLoader<List<Consume>> {

    /**
     * The keys are prefixed with the class's string form. ARG_LOADER_TIME takes priority whenever
     * present.
     */
    public static final String ARG_LOADER_TIME = String.valueOf(ConsumeLoader.class) + ".ARG_LOADER_TIME";
    public static final String ARG_LOADER_TIME_START = String.valueOf(ConsumeLoader.class) + ".ARG_LOADER_TIME_START";
    public static final String ARG_LOADER_TIME_END = String.valueOf(ConsumeLoader.class) + ".ARG_LOADER_TIME_END";

    public ContentObserver observer;
    public Date startDate;
    public Date endDate;

    public ConsumeLoader(Context context, Bundle args) {
        super(context);
        if (args.containsKey(ARG_LOADER_TIME)) {
            // If there is a single date given, then the range for the bounds is given by it's month

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(args.getLong(ARG_LOADER_TIME));
            calendar = AppUtils.startOfDay(calendar);
            // Start is the 1st of the normalized time's month, and end is start plus one month
            // minus one day, that month's last day.
            calendar.set(Calendar.DATE, 1);
            // E.g. a time on the 15th of a 31-day month gives start on the 1st and end on the
            // 31st; queries later widen the end to the end of that day.
            startDate = calendar.getTime();

            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate.getTime());

            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            endDate = calendar.getTime();
        }
        else {
            // If there is a time range given, then this range to be used
            startDate = new Date(args.getLong(ARG_LOADER_TIME_START));
            // Bundle.getLong returns 0 for absent keys, so with neither key form present both
            // bounds fall on the epoch.
            endDate = new Date(args.getLong(ARG_LOADER_TIME_END));
        }
    }

    @Override
    public void deliverResult(List<Consume> data) {
        // Results arriving while the loader is stopped are dropped instead of delivered.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public List<Consume> loadInBackground() {
        // Local rows are read first: offline they are the result, online they are the candidates
        // for deletion.
        List<Consume> queriedExpanses = queryConsumes();
        List<Consume> expanses;

        if (!ConnectionManager.instance.isOnline()) {
            expanses = ImagePicker.mergeLocal(item -> item.id, queriedExpanses, Consume.class);
            // Filter them by range
            filterByRange(expanses);
        }
        else {
            List<Consume> serverExpenses;

            try {

                // Both this request and queryConsumes cover the same startDate..endDate, so only
                // local rows inside the range can be deleted below.
                serverExpenses = ApiProvider.getService().getExpenses(RequestManager.getInstance().getSessionKey(), false, 1, 1, AppUtils.formatDate(startDate), AppUtils.formatDate(endDate));

                // First filter those who were deleted
                for (Consume queried : queriedExpanses) {
                    Consume found = null;
                    for (Consume consume : serverExpenses) {
                        if (consume.id == queried.id) {
                            found = consume;
                            break;
                        }
                    }
                    // A local expense with no server row of the same id in this range is deleted.
                    // The scan is nested, local count times server count.
                    if (found == null) {
                        queried.delete();
                    }
                }

                // The saves share one transaction. If a save throws before
                // setTransactionSuccessful, endTransaction in the finally block rolls them back,
                // while the deletions above are already applied.
                ActiveAndroid.beginTransaction();
                try {
                    for (Consume consume : serverExpenses) {
                        consume.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

            } catch (Exception e) {
                // A network or database failure returns null, which the page fragment reports with
                // a toast.
                return null;
            }

            // Only the online path sorts its result, newest first.
            expanses = ImagePicker.mergeServer(item -> item.id, serverExpenses, Consume.class);
            filterByRange(expanses);
            Collections.sort(expanses, new ConsumeDateComparator(this));
        }

        return expanses;
    }

    @Override
    public void onCanceled(List<Consume> data) {
        super.onCanceled(data);
    }

    @Override
    public void onStartLoading() {
        // Local rows are delivered immediately so the page is not empty while the server request
        // runs.
        List<Consume> data = queryConsumes();
        if (isStarted()) {
            super.deliverResult(data);
        }

        // The observer is registered only once per loader and is removed in onReset.
        if (observer == null) {
            observer = new ConsumeChangeObserver(new Handler());

            getContext().getContentResolver().registerContentObserver(
                    ConsumeSpec.CONTENT_URI,
                    false, observer);
        }

        // takeContentChanged clears any pending change flag, because forceLoad below reloads on
        // every start anyway.
        takeContentChanged();
        forceLoad();
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
    }

    public final List<Consume> queryConsumes() {
        // The bounds are epoch millis: from the start of startDate's day, up to but excluding
        // dayEnd(endDate).
        List<Consume> consumes = ActiveQuery.from(Consume.class).where("Date >= ? AND Date < ?",
                Long.valueOf(AppUtils.startOfDay(startDate).getTime()),
                Long.valueOf(AppUtils.dayEnd(endDate).getTime())).execute();
        // A null query result becomes an empty list so callers can iterate without checks.
        if (consumes != null) {
            return consumes;
        }
        return new ArrayList<>();
    }

    /**
     * Removes entries in place through the iterator and returns the same list, using the same
     * bounds as queryConsumes.
     */
    public final List<Consume> filterByRange(List<Consume> list) {
        Iterator<Consume> iterator = list.iterator();
        while (iterator.hasNext()) {
            Consume consume = iterator.next();

            boolean isStartCorrect = consume.date.compareTo(AppUtils.startOfDay(startDate)) >= 0;
            boolean isEndCorrect = consume.date.compareTo(AppUtils.dayEnd(endDate)) < 0;
            if (isStartCorrect && isEndCorrect) {
                continue;
            }

            iterator.remove();
        }

        return list;
    }

    @Override
    public void onReset() {

        // Ensure the loader is stopped
        onStopLoading();

        // Unregistering stops the resolver from holding this loader. Setting the field to null
        // lets a later onStartLoading register again.
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        super.onReset();
    }

    public class ConsumeChangeObserver extends ContentObserver {

        public ConsumeChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // onContentChanged forces a new load while the loader is started; otherwise it only
            // marks content as changed.
            onContentChanged();
        }
    }
}
