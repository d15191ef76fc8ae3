/*
 * Merges the events stored locally for a date range with freshly loaded events on a background
 * thread. Then, on the main thread, it records the range's sync time and hands the merged list to
 * the request's callback. The range, the loaded events, the host, the callback and the sync time
 * all arrive in one EventSyncParams object. The output list is supplied by the caller and filled
 * in place.
 */
package app.api.callbacks;

import android.os.AsyncTask;
import android.util.SparseArray;

import java.util.ArrayList;

import retrofit.client.Response;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.User;
import app.storage.SalonUtils;

public class EventMergeTask extends AsyncTask<Void, Void, Void> {

    private final RequestManager.EventSyncParams source;
    private final ArrayList<Event> events;
    private final Response response;

    public EventMergeTask(RequestManager.EventSyncParams source, ArrayList<Event> events, Response response) {
        this.source = source;
        this.events = events;
        this.response = response;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // With no current user nothing is merged. onPostExecute still records the sync time and
        // calls success with the list as it was given.
        if (GlobalData.getInstance().getCurrentUser() != null) {
            // stored events first, then the loaded ones replace them by id
            SparseArray<Event> result = new SparseArray<Event>();
            User user = GlobalData.getInstance().getCurrentUser();
            for (Event e : SalonUtils.getEventsInRange(user, source.from, source.to)) {
                result.put(e.id, e);
            }
            for (Event e : source.events) {
                result.put(e.id, e);
            }
            // SparseArray keeps its keys sorted, so the output comes out in ascending id order.
            // For example, stored ids 3 and 5 plus loaded ids 5 and 7 give 3, the loaded 5, then
            // 7.
            for (int i = 0; i < result.size(); i ++) {
                events.add(result.valueAt(i));
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void successResult) {
        super.onPostExecute(successResult);
        // This runs on the main thread once doInBackground has finished.
        source.host.syncTimes.fillValues(source.from, source.to, source.syncTime);
        source.callback.success(events, response);
    }
}
