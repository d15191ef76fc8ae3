/*
 * Saves a list of notifications on a background thread in one transaction, then logs how long the
 * work took, measured from a start time the caller supplies.
 */
package app.api.callbacks;

import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;

import ru.dalvetix.model.Notification;
import app.db.ActiveQuery;

public class NotificationSaveTask extends AsyncTask<ArrayList<Notification>, Void, ArrayList<Notification>> {

    private final long startTime;

    NotificationSaveTask(NotificationsLoadCallback callback, long startTime) {
        this.startTime = startTime;
    }

    @Override
    protected ArrayList<Notification> doInBackground(ArrayList<Notification>... items) {
        // Only the first argument list is used; any further lists passed to execute are ignored.
        ArrayList<Notification> notifications = items[0];
        ActiveAndroid.beginTransaction();
        for (Notification n : notifications) {
            n.save();
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
        // The same list object is returned, not a copy.
        return items[0];
    }

    @Override
    protected void onPostExecute(ArrayList<Notification> notifications) {
        // This is the elapsed milliseconds since the caller's start time. For example, a startTime
        // of 1000 and a clock of 1350 logs "Thread work: 350".
        long spend = System.currentTimeMillis() - startTime;
        Log.e("mytag", ActiveQuery.builder("Thread work: ").append(String.valueOf(spend)).toString());

        super.onPostExecute(notifications);
    }
}
