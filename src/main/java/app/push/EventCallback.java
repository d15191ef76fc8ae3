/*
 * Retrofit callback for an event request. On success the body is cast to Event and the EventCache
 * entry for that event's date is invalidated; failures are ignored.
 */
package app.push;

import app.util.EventCache;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;
import ru.dalvetix.push.SalonFirebaseMessagingService;

public class EventCallback implements Callback {
	public EventCallback(SalonFirebaseMessagingService salonFirebaseMessagingService) {
	}

	@Override
	public void success(Object eventObject, Response response) {
		// A body that is not an Event throws ClassCastException here.
		Event event = (Event) eventObject;
		EventCache.getInstance().invalidateCache(event.date);
	}

	@Override
	public void failure(RetrofitError error) {

	}
}
