/*
 * Serves event lists for date ranges by splitting each range into whole weeks. A week is answered
 * from memory when its last fetch is under 60 seconds old, and otherwise from the server through
 * EventLoadCallback. Weeks are keyed by their first day counted in whole days since the epoch, and
 * cachedTimes, pendingRequests and dayEvents all share that key. A caller with a listener gets a
 * LoadRequest whose pendingCount tracks outstanding weeks; the listener fires once that count
 * reaches zero.
 */
package app.util;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.api.callbacks.RequestManager;
import de.greenrobot.event.EventBus;
import app.schedule.DateHolder;
import app.storage.SalonUtils;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;

public class EventCache {
	public static EventCache instance;

	/**
	 * Seconds since the epoch at which each week was last fetched from the server; reads as 0 when
	 * absent.
	 */
	public SparseIntArray cachedTimes;
	/**
	 * Maps a week key to the ids of LoadRequests waiting on that week's fetch; a key being present
	 * means a fetch has already started.
	 */
	public SparseArray<List<Integer>> pendingRequests;
	public SparseArray<List<Event>> dayEvents;

	public int nextRequestId = 1;

	public SparseArray<LoadRequest> loadRequests;
	public SparseArray<List<Event>> loadedEvents;

	public EventCache() {
		cachedTimes = new SparseIntArray(100);
		pendingRequests = new SparseArray<List<Integer>>(100);
		dayEvents = new SparseArray<List<Event>>(100);
		loadRequests = new SparseArray<LoadRequest>(100);
		loadedEvents = new SparseArray<List<Event>>(100);
	}

	public static EventCache getInstance() {
		if (instance == null) {
			instance = new EventCache();
		}
		return instance;
	}

	public static interface EventsListener {

		public void onEventsLoaded(List<Event> events);
	}

	public static class LoadRequest {
		public EventsListener listener;
		public Calendar fromDate;
		public Calendar toDate;
		public int pendingCount;

		public LoadRequest(Calendar fromDate, Calendar toDate, EventsListener listener) {
			this.listener = null;
			this.fromDate = null;
			this.toDate = null;
			pendingCount = 0;
			this.fromDate = AppUtils.startOfDay(fromDate);
			this.toDate = AppUtils.startOfDay(toDate);
			this.listener = listener;
		}
	}

	public void loadEvents(Calendar fromDate, Calendar toDate, boolean updateStrict,
						   EventCache.EventsListener listener) {
		fromDate = AppUtils.startOfDay(fromDate);
		toDate = AppUtils.startOfDay(toDate);
		Log.d(EventCache.class.getSimpleName(), "load events for interval: " +
				AppUtils.formatDate(fromDate.getTime()) + " " +
				AppUtils.formatDate(toDate.getTime()));

		LoadRequest request;
		int requestId;
		if (listener != null) {
			request = new LoadRequest(fromDate, toDate, listener);
			// Starts at 1 as a guard, so the listener cannot fire while weeks are still being
			// counted. The completeRequest with null after the loop releases it.
			request.pendingCount = 1;
			requestId = nextRequestId++;
			loadRequests.append(requestId, request);
		} else {
			// With no listener, the id -1 matches no LoadRequest, so events are still fetched and
			// cached but completeRequest does nothing.
			requestId = -1;
			request = null;
		}

		Calendar start = startOfWeek(fromDate);

		Calendar end = (Calendar) toDate.clone();
		// Moves end to the last day of toDate's week. With Monday as the first day, a Monday or a
		// Wednesday toDate both end on that week's Sunday.
		if (end.get(Calendar.DAY_OF_WEEK) == end.getFirstDayOfWeek())
			end.add(Calendar.DAY_OF_YEAR, 1);
		while (end.get(Calendar.DAY_OF_WEEK) !=
				end.getFirstDayOfWeek())
			end.add(Calendar.DAY_OF_YEAR, 1);
		end.add(Calendar.DAY_OF_YEAR, -1);

		// Each pass covers one week, from start to start plus six days. For fromDate Wednesday 10
		// and toDate Tuesday 16 with Monday first, the weeks starting Monday 8 and Monday 15 are
		// visited.
		while (start.getTimeInMillis() / (1000 * 60 * 60 * 24) <
				end.getTimeInMillis() / (1000 * 60 * 60 * 24)) {
			int startDay = (int) (start.getTimeInMillis() / (1000 * 60 * 60 * 24));
			Calendar endAdded = (Calendar) start.clone();
			endAdded.add(Calendar.DAY_OF_YEAR, 6);

			int currentTime = (int) (System.currentTimeMillis() / 1000);
			int cachedTime = cachedTimes.get(startDay, 0);

			LoadRequest currentRequest = loadRequests.get(requestId);
			if (currentRequest != null)
				++currentRequest.pendingCount;
			Log.d(EventCache.class.getSimpleName(), "load events for interval " + startDay + ": " +
					AppUtils.formatDate(start.getTime()));

			// updateStrict skips the freshness test and reads the cached or locally stored copy.
			if ((currentTime - cachedTime < 60) || updateStrict) {
				Log.d(EventCache.class.getSimpleName(), "cache is valid for interval: " +
						AppUtils.formatDate(start.getTime()));

				List<Event> events = getEventsForRange(start, endAdded);
				completeRequest(requestId, events);
			} else {
				List<Integer> pendingRequests = this.pendingRequests.get(startDay);
				if (pendingRequests != null) {
					if (requestId >= 0)
						pendingRequests.add(requestId);
				} else {
					pendingRequests = new ArrayList<Integer>();
					if (requestId >= 0)
						pendingRequests.add(requestId);
					this.pendingRequests.put(startDay, pendingRequests);
					Date start_date = start.getTime();
					Date end_date = endAdded.getTime();
					boolean forceLoadMonth = true;
					// Only the first requester of a week starts a fetch. Later ones join the list
					// and are completed by the same callback.
					RequestManager.getInstance().getEvents(start_date, end_date, forceLoadMonth,
							new EventLoadCallback(this, startDay, start, endAdded));
				}
			}
			start = (Calendar) start.clone();
			start.add(Calendar.DAY_OF_YEAR, 7);
		}

		if (request != null)
			completeRequest(requestId, null);
	}

	/**
	 * Counts one week as done for the request and adds its events, if any. At zero it removes the
	 * request's state and keeps events from fromDate's start through toDate's start inclusive, so
	 * events later on toDate's day are dropped. It then sorts them by end time and calls the
	 * listener.
	 */
	public final void completeRequest(int requestId, List<Event> events) {
		LoadRequest request = loadRequests.get(requestId);
		if (request != null) {
			List<Event> loaded = this.loadedEvents.get(requestId, new ArrayList<Event>());
			--request.pendingCount;
			if (events != null)
				loaded.addAll(events);

			if (request.pendingCount > 0) {
				this.loadedEvents.put(requestId, loaded);
			} else {
				this.loadedEvents.delete(requestId);
				this.loadRequests.delete(requestId);
				List<Event> finalEvents = new ArrayList<Event>(loaded.size());
				for (Event event : loaded) {
					Date date = event.date;
					Date startDate = request.fromDate.getTime();
					Date endDate = request.toDate.getTime();
					if (!event.date.before(request.fromDate.getTime()) &&
							!request.toDate.getTime().before(event.date))
						finalEvents.add(event);
				}

				Collections.sort(finalEvents, new Comparator<Event>() {

					public int compare(Event event1, Event event2) {
						return event1.getEndTime().compareTo(event2.getEndTime());
					}
				});

				request.listener.onEventsLoaded(finalEvents);
			}
		}
	}

	public static Calendar startOfWeek(Calendar date) {
		Calendar firstDayOfWeek = (Calendar) date.clone();
		while (firstDayOfWeek.get(Calendar.DAY_OF_WEEK) !=
				firstDayOfWeek.getFirstDayOfWeek())
			firstDayOfWeek.add(Calendar.DAY_OF_YEAR, -1);
		return firstDayOfWeek;
	}

	/**
	 * Returns the week from dayEvents, loading and caching it from local storage on a miss.
	 * Returns null when nothing is cached and there is no current user.
	 */
	public final List<Event> getEventsForRange(Calendar fromDate, Calendar toDate) {
		int startDay = (int) (fromDate.getTimeInMillis() / (1000 * 60 * 60 * 24));
		List<Event> events = this.dayEvents.get(startDay);
		if (events == null) {
			if (GlobalData.getInstance().getCurrentUser() != null) {
				events = SalonUtils.getEventsBetween(GlobalData.getInstance().getCurrentUser(),
						fromDate, toDate);
				this.dayEvents.put(startDay, events);
			}
		}
		return events;
	}

	/**
	 * Removing both the events and the fetch time makes the next loadEvents covering this week go
	 * to the server; the date is then posted to EventBus subscribers.
	 */
	public void invalidateCache(Date date) {
		Calendar time = startOfWeek(AppUtils.startOfDay(AppUtils.toCalendar(date)));
		int day = (int) (time.getTimeInMillis() / (1000 * 60 * 60 * 24));
		this.dayEvents.delete(day);
		this.cachedTimes.delete(day);
		EventBus.getDefault().post(new DateHolder(date));
		Log.d(EventCache.class.getSimpleName(), "invalidate cache for interval " + day + ": " +
				AppUtils.formatDate(time.getTime()));
	}
}
