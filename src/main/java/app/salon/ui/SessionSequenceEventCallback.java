/*
 * Saves a session sequence one date at a time. Each successful save takes the first remaining date
 * off the list and saves it with this same callback. The calls chain until the list is empty, and
 * then the screen goes to main. A failure stops the chain.
 */
package app.salon.ui;

import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;
import ru.dalvetix.screens.SessionSequenceActivity;

public class SessionSequenceEventCallback implements Callback<Event> {

        public final SessionSequenceActivity activity;
        public final ArrayList dates;

        public SessionSequenceEventCallback(SessionSequenceActivity activity, ArrayList dates) {
            this.activity = activity;
            this.dates = dates;
        }

        @Override
        public void success(Event event, Response response) {
            if (!dates.isEmpty()) {
                Date d = (Date) dates.get(0);
                dates.remove(d);
                activity.saveSequence(d, this);
            } else {
                activity.goToMain();
            }
        }

        @Override
        public void failure(RetrofitError error) {

        }
    }
