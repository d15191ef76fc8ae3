/*
 * Retrofit callback that hands a fetched range of day slots to the waiting CachedDaySlots entries
 * of a SlotLoader, then lets the loader continue from the earliest requested key.
 */
package app.availability;

import app.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RangeCallback implements Callback {
	public final SlotLoader owner;
	public final TreeMap requestedMonths;

	public RangeCallback(SlotLoader owner, TreeMap requestedMonths) {
		this.owner = owner;
		this.requestedMonths = requestedMonths;
	}

	public void success(Object response, Response r) {
		Map result = (Map) response;
		Iterator iterator = result.keySet().iterator();

		while (iterator.hasNext()) {
			Date date = (Date) iterator.next();
			SlotLoader.CachedDaySlots pending = (SlotLoader.CachedDaySlots) requestedMonths.get(date);
			if (pending != null) {
				// Response keys that were not requested are ignored.
				pending.slots = (ArrayList) result.get(date);
				if (pending.listener != null) {
					pending.listener.onLoaded(pending.slots);
				}
			}
		}

		// loading is cleared before loadDay so its requestPending can start another batch. Both
		// paths need requestedMonths non-empty, since next() on an empty key set throws.
		owner.loading = false;
		owner.loadDay((Date) requestedMonths.keySet().iterator().next());
	}

	public void failure(RetrofitError error) {
		owner.loading = false;
		// Offline failures stop here without another request.
		if (ConnectionManager.instance.isOnline()) {
			owner.loadDay((Date) requestedMonths.keySet().iterator().next());
		}
	}
}
