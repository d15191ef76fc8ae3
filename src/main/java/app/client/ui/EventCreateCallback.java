/*
 * Handles the server reply to creating an event from SessionEditFragment. Both outcomes clear
 * transactionPending. On success the server's event replaces fragment.event, and customer builds
 * post ScheduleChangedEvent. If the fragment is still attached, it calls requireSession, shows a
 * toast, then saves stock movements for the new event and calls onSaveSuccess only after that save
 * finishes.
 */
package app.client.ui;

import android.widget.Toast;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import app.schedule.ScheduleChangedEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Event;

public class EventCreateCallback implements Callback<Event> {

    public final SessionEditFragment fragment;

    public EventCreateCallback(SessionEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Event serverEvent, Response response) {
        fragment.transactionPending = false;
        fragment.event = serverEvent;

        // The event is posted even when the fragment has been detached, so other subscribers still
        // refresh.
        if (SalonApp.instance.isCustomer())
            EventBus.getDefault().post(new ScheduleChangedEvent());

        if (fragment.getActivity() != null && fragment.isAdded()) {
            SessionEditFragment.requireSession(fragment);
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.edit_session_toast_create), Toast.LENGTH_LONG).show();

            // onSaveSuccess waits for saveMovements to run this Runnable, so the save counts as
            // complete only after the stock movements are stored.
            fragment.stockController.saveMovements(serverEvent, new Runnable() {
                @Override
                public void run() {
                    fragment.onSaveSuccess();
                }
            });
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        fragment.transactionPending = false;
    }
}
