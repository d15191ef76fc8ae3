/*
 * Leaves the session screen. In edit mode with an event, it switches to viewing that event.
 * Otherwise it finishes the activity.
 */
package app.salon.ui;

import com.activeandroid.query.Delete;

import ru.dalvetix.model.Photo;
import ru.dalvetix.screens.SessionActivity;

public class SessionFinishRunnable implements Runnable {

    public final SessionActivity activity;

    public SessionFinishRunnable(SessionActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        if (activity.fragmentType == SessionActivity.FragmentType.FRAGMENT_EDIT_SESSION && activity.event != null) {
            // Temporary photos are deleted only for an event that has an id. An event without one
            // still switches to the view screen.
            if (activity.event.getId() != null) { // remove temporary photos from db
                new Delete().from(Photo.class)
                        .where("EventId = ?", activity.event.id).and("PhotoId = ?", Photo.TEMPORARY_ID)
                        .execute();
            }
            activity.startViewSession(activity.event.id);
            return;
        }
        activity.finish();
    }
}
