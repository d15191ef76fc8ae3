/*
 * Reads from local storage the events between the start and end of a failed MonthLoadCallback, off
 * the UI thread. It then completes the loader's batch on the UI thread: it marks the months
 * loaded, hands the events to the listener and asks for the next month.
 */
package app.availability;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.storage.SalonUtils;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class MonthLoadTask extends AsyncTask<Void, Void, Void>{

    public final MonthLoadCallback callback;
    public ArrayList<Event> events;

    public MonthLoadTask(MonthLoadCallback callback){
        super();
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Master master = GlobalData.getInstance().getCurrentEmployee();
        if (master != null) {
            // events stays null when there is no current employee, and the listener then receives
            // null.
            events = (ArrayList<Event>) SalonUtils.getEventsBetween(master, callback.start, callback.end);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The months count as loaded even when no master was found and events stays null; they
        // are marked on the UI thread.
        callback.loader.loadedMonths.addAll(callback.loader.loadingMonths);
        callback.loader.loadingMonths.clear();
        callback.loader.listener.onEventsLoaded(events);
        // Called even when nothing is queued; loadNext returns at once in that case and also
        // checks paused itself.
        callback.loader.loadNext();
        super.onPostExecute(result);
    }

}
