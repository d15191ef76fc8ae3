/*
 * Applies an event patch and a cost patch through MoveEventTransaction and ties the outcome to
 * SessionEditFragment. On success it clears transactionPending and announces a schedule change
 * when an activity is current. It then hands the superclass's result to the fragment and to
 * SessionActivity, switches that activity to viewing the session and sets RESULT_OK. On error it
 * clears the flag and lets the superclass handle the rest.
 */
package app.client.ui;

import android.app.Activity;

import com.google.gson.JsonArray;

import app.schedule.ScheduleChangedEvent;
import app.transaction.googlesync.MoveEventTransaction;

import de.greenrobot.event.EventBus;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Event;
import ru.dalvetix.screens.SessionActivity;

public class SessionSaveTask extends MoveEventTransaction {
    public final SessionEditFragment fragment;

    public SessionSaveTask(SessionEditFragment fragment, Event event, Event eventPatch, JsonArray costPatch) {
        super(event, eventPatch, costPatch);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();

        fragment.transactionPending = false;
        // Once detached there is no activity to update, so only the flag is cleared.
        if (fragment.getActivity() == null) {
            return;
        }

        if (SalonApp.instance.currentActivity != null) {
            EventBus.getDefault().post(new ScheduleChangedEvent());
        }

        // result comes from the superclass; the host must be a SessionActivity for the casts that
        // follow.
        fragment.event = result;
        SessionEditFragment.requireSession(fragment);
        ((SessionActivity) fragment.getActivity()).event = fragment.event;
        ((SessionActivity) fragment.getActivity()).startViewSession(fragment.event.id);
        fragment.getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void onError(Throwable e) {
        fragment.transactionPending = false;
        super.onError(e);
    }
}
