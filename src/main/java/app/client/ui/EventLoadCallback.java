/*
 * Takes a loaded Event for EventDetailsFragment and opens the session screen for it through the
 * fragment's activity, which must be a SessionActivity for the cast to hold.
 */
package app.client.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;
import ru.dalvetix.screens.SessionActivity;

public class EventLoadCallback implements Callback {
    public final EventDetailsFragment fragment;

    public EventLoadCallback(EventDetailsFragment owner) {
        fragment = owner;
    }

    @Override
    public void success(Object o, Response response) {
        Event event = (Event) o;
        // A null body keeps the event the fragment already had, so the id used below then comes
        // from that earlier event.
        if (event != null) {
            fragment.event = event;
        }
        if (fragment.getActivity() != null) {
            ((SessionActivity) fragment.getActivity()).startViewSession(fragment.event.id);
        }
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
