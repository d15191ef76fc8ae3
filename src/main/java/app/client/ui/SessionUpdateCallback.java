/*
 * Retrofit callback for updating a session from SessionEditFragment. Success stores the returned
 * Event and announces a schedule change when an activity is current. It then puts the event on
 * SessionActivity, switches it to viewing that session and sets RESULT_OK. Failure only clears
 * transactionPending.
 */
package app.client.ui;

import android.app.Activity;

import app.schedule.ScheduleChangedEvent;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Event;
import ru.dalvetix.screens.SessionActivity;

public class SessionUpdateCallback implements Callback<Event> {
    public final SessionEditFragment fragment;

    public SessionUpdateCallback(SessionEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Event event, Response response) {
        this.fragment.transactionPending = false;
        // The flag is cleared before the detach check, so it is reset even when nothing else can
        // be updated.
        if (this.fragment.getActivity() == null) {
            return;
        }

        if (SalonApp.instance.currentActivity != null) {
            EventBus.getDefault().post(new ScheduleChangedEvent());
        }

        this.fragment.event = event;
        // The host activity must be a SessionActivity, or the casts after this call throw.
        SessionEditFragment.requireSession(this.fragment);
        ((SessionActivity) fragment.getActivity()).event = fragment.event;
        ((SessionActivity) fragment.getActivity()).startViewSession(fragment.event.id);
        this.fragment.getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void failure(RetrofitError error) {
        this.fragment.transactionPending = false;
    }
}
