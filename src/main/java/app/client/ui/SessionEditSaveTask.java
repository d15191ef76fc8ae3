/*
 * Finishes saving an edited event. Both outcomes clear the fragment's transactionPending flag. On
 * success, cached events for the event's date are invalidated and a calendar sync is requested.
 * The saved result becomes the fragment's event, and while the fragment is attached it is passed
 * to the host SessionActivity, the view screen is opened for its id, and the result is set to
 * RESULT_OK.
 */
package app.client.ui;

import android.app.Activity;

import com.google.gson.JsonArray;

import app.calendar.sync.GoogleCalendarSync;
import app.transaction.googlesync.EditEventTransaction;
import app.util.EventCache;

import ru.dalvetix.model.Event;
import ru.dalvetix.screens.SessionActivity;

public class SessionEditSaveTask extends EditEventTransaction {
    public final SessionEditFragment fragment;

    public SessionEditSaveTask(SessionEditFragment owner, Event event, JsonArray googleEvents) {
        super(event, googleEvents);
        fragment = owner;
    }

    @Override
    public void onSuccess() {
        fragment.transactionPending = false;
        EventCache.getInstance().invalidateCache(event.date);
        GoogleCalendarSync.sharedInstance.requestSync();
        fragment.event = result;

        // The host activity is cast to SessionActivity, so this task expects to run only in that
        // activity.
        if (fragment.getActivity() != null) {
            SessionEditFragment.requireSession(fragment);
            ((SessionActivity) fragment.getActivity()).event = fragment.event;
            ((SessionActivity) fragment.getActivity()).startViewSession(fragment.event.id);
            fragment.getActivity().setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        fragment.transactionPending = false;
        // The flag is cleared before delegating error handling to the base transaction.
        super.onError(throwable);
    }
}
