/*
 * Handles the server reply for one batch of months started by MonthLoader. On success it passes
 * the events to the loader's listener, marks the loading months as loaded and, unless the loader
 * is paused, starts the next queued month. On failure it hands its start and end to MonthLoadTask,
 * which reads that range from local storage instead.
 */
package app.availability;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;

public class MonthLoadCallback implements Callback<ArrayList<Event>>{

    public final MonthLoader loader;
    public final Calendar start;
    public final Calendar end;

    @Override
    public void success(ArrayList<Event> events, Response response) {
        // The listener runs before the months are marked loaded; the local-storage paths mark them
        // first.
        loader.listener.onEventsLoaded(events);
        loader.loadedMonths.addAll(loader.loadingMonths);
        loader.loadingMonths.clear();
        if (!loader.queuedMonths.isEmpty() && !loader.paused) {
            loader.loadNext();
        }
    }
    @Override
    public void failure(RetrofitError error) {
        // The fallback runs on the thread pool, so its storage read stays off the UI thread.
        new MonthLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public MonthLoadCallback(MonthLoader loader, Calendar start, Calendar end){
        super();
        this.loader = loader;
        this.start = start;
        this.end = end;
    }
}
