/*
 * Reads the 30 newest Notification rows by CreatedAt from the local ActiveAndroid database on a
 * background thread. It then passes them on the main thread to setNotifications, which ignores a
 * null list or a detached fragment.
 */
package app.notifications;

import android.os.AsyncTask;

import com.activeandroid.query.Select;

import java.util.List;

import ru.dalvetix.model.Notification;

public class LoadNotificationsTask extends AsyncTask<Void,Void,List<Notification>> {

    public final NotificationsListFragment fragment;

    public LoadNotificationsTask(NotificationsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public List<Notification> doInBackground(Void... params) {
        return new Select().from(Notification.class).orderBy("CreatedAt DESC").limit(30).execute();
    }

    @Override
    public void onPostExecute(List<Notification> o) {
        super.onPostExecute(o);

        NotificationsListFragment.setNotifications(fragment, o);
    }
}
