/*
 * Finishes one week's server fetch for EventCache; requestId here is the week key, not a
 * LoadRequest id. On success it caches the server list merged with local events still in the
 * not_sync state, stamps the fetch time and completes every waiting LoadRequest. On failure it
 * leaves the time unset and completes the waiters with locally stored events.
 */
package app.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.db.ActiveQuery;
import app.storage.SalonUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Customer;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;

public class EventLoadCallback implements Callback {
    public final EventCache owner;
    public final int requestId;
    public final Calendar fromDate;
    public final Calendar toDate;

    public EventLoadCallback(EventCache owner, int requestId, Calendar fromDate, Calendar toDate) {
        this.owner = owner;
        this.requestId = requestId;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    public void success(Object object, Response response) {
        ArrayList<Event> events = (ArrayList<Event>) object;
        Log.d(EventLoadCallback.class.getSimpleName(), "success");

        // The same list object is cached and then extended below, so the cached week also holds
        // the not_sync rows.
        owner.dayEvents.put(requestId, events);

        if (GlobalData.getInstance().getCurrentUser() != null) {
            User user = GlobalData.getInstance().getCurrentUser();
            Calendar fromDate = this.fromDate;
            Calendar toDate = this.toDate;
            // Load events with state not_sync directly from database
            List<Integer> users = new ArrayList<Integer>();
            users.add(user.getUserId());

            // In master mode the host masters' ids join the current user's, so their unsynced
            // events are included too.
            if (SalonApp.instance.isMaster()) {
                for (Master master : SalonUtils.getHostMasters())
                    users.add(master.id);
            }

            fromDate = AppUtils.startOfDay(fromDate);
            toDate = AppUtils.startOfDay(toDate);
            List<Event> notSync = null;

            // Customers match on CustomerId and everyone else on MasterId. The date bounds run
            // from fromDate's start through toDate's start, inclusive, in milliseconds.
            if (Customer.class.isInstance(user))
                notSync = ActiveQuery.from(Event.class)
                                     .where("CustomerId IN (" + AppUtils.join(users) + ")")
                                     .and("(Date >= ? AND Date <= ?)",
                                             fromDate.getTimeInMillis(), toDate.getTimeInMillis())
                                     .and("(State = ?)", Event.EventState.not_sync)
                                     .orderBy("Date ASC")
                                     .execute();
            else
                notSync = ActiveQuery.from(Event.class)
                                     .where("MasterId IN (" + AppUtils.join(users) + ")")
                                     .and("(Date >= ? AND Date <= ?)",
                                             fromDate.getTimeInMillis(), toDate.getTimeInMillis())
                                     .and("(State = ?)", Event.EventState.not_sync)
                                     .orderBy("Date ASC")
                                     .execute();
            events.addAll(notSync);
        }

        List<Integer> pendingRequests =
        owner.pendingRequests.get(requestId, new ArrayList<Integer>());
        // The pending entry is removed before completing, so a later load for this week starts a
        // fresh fetch instead of joining a finished one.
        owner.pendingRequests.delete(requestId);
        // Stored in seconds, to match the 60-second freshness test in loadEvents.
        owner.cachedTimes.put(requestId, (int) (System.currentTimeMillis()/1000));
        for (Integer requestId : pendingRequests) {
            owner.completeRequest(requestId, events);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Log.d(EventLoadCallback.class.getSimpleName(), "failure");
        // Without a new timestamp, the next loadEvents for this week fetches again. Meanwhile
        // waiters get getEventsForRange, which is null when nothing is cached and no user is
        // signed in.
        List<Integer> pendingRequests =
        owner.pendingRequests.get(requestId, new ArrayList<Integer>());
        owner.pendingRequests.delete(requestId);
        List<Event> events = owner.getEventsForRange(fromDate, toDate);
        for (Integer requestId : pendingRequests) {
            owner.completeRequest(requestId, events);
        }
    }
}
