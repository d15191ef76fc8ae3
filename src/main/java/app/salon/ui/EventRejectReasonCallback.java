/*
 * Finishes the reject-reason screen once the server returns the event. It passes the event id back
 * under "event_id" with RESULT_OK. The isFinishing check skips this when the screen is already
 * closing. A failure does nothing.
 */
package app.salon.ui;

import android.app.Activity;
import android.content.Intent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;
import ru.dalvetix.screens.EventRejectReasonActivity;

public class EventRejectReasonCallback implements Callback<Event> {
        public final EventRejectReasonActivity activity;

        public EventRejectReasonCallback(EventRejectReasonActivity a) {
            activity = a;
        }

        @Override
        public void success(Event event, Response response) {
            if (!activity.isFinishing()) {
                Intent intent = new Intent();
                intent.putExtra("event_id", event.id);
                activity.invalidateOptionsMenu();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }

        @Override
        public void failure(RetrofitError error) {

        }
    }
