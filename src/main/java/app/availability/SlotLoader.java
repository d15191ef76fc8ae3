/*
 * Caches free slots per day for one service and duration and fetches them in batches of at most 30
 * days. loadDay normalizes the day, returns cached slots or parks a CachedDaySlots in
 * pendingCallbacks, queues the neighbouring weeks and calls requestPending, which sends one
 * request at a time. The callback fills the cache, notifies parked entries, refreshes the owner's
 * calendar and sends what is still queued. RangeCallback drives the same loading flag and loadDay.
 */
package app.availability;

import android.content.Context;
import android.widget.Toast;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import app.api.callbacks.RequestManager;
import app.client.ui.CalendarMonthFragment.DayBinder;
import app.connection.ConnectionManager;
import app.util.CountryData;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SlotLoader {
	/**
	 * When set, must be a DayBinder, since success casts it to reach its fragment.
	 */
	public SlotsOwner owner;
	public Context context;
	public int salonId;
	public int serviceId;
	public float interval;
	public boolean loading = false;
	public TreeSet<Date> queuedDates = new TreeSet<Date>();
	public TreeSet<Date> requestedDates = new TreeSet<Date>();
	public TreeMap<Date, ArrayList<Integer>> cachedSlots = new TreeMap<Date, ArrayList<Integer>>();
	/**
	 * One entry per day; a second loadDay for a still-missing day replaces the earlier entry, so
	 * only the latest listener is called.
	 */
	public HashMap<Date, CachedDaySlots> pendingCallbacks = new HashMap<Date, CachedDaySlots>();

	public Callback<Map<Date, ArrayList<Integer>>> callback = new Callback<Map<Date, ArrayList<Integer>>>() {
		public void success(Map<Date, ArrayList<Integer>> result, Response response) {
			cachedSlots.putAll(result);
			Iterator<Date> iterator = result.keySet().iterator();

			while (iterator.hasNext()) {
				Date date = iterator.next();
				if (pendingCallbacks.containsKey(date)) {
					CachedDaySlots pending = pendingCallbacks.get(date);
					if (pending != null) {
						pending.slots = result.get(date);
						if (pending.listener != null) {
							pending.listener.onLoaded(pending.slots);
						}
					}

					// Answered entries are removed, so a later loadDay for the day is served from
					// cachedSlots.
					pendingCallbacks.remove(date);
				}
			}

			// The calendar is redrawn after every successful batch, before the next one is sent.
			if (owner != null) {
				((DayBinder) owner).fragment.refreshCalendar();
			}

			requestedDates.clear();
			loading = false;
			requestPending();
		}

		public void failure(RetrofitError error) {
			// Requested days rejoin the queue; sending them again waits for the next loadDay.
			queuedDates.addAll(requestedDates);
			requestedDates.clear();
			loading = false;
			Toast.makeText(context, R.string.toast_error_slots_loading, Toast.LENGTH_SHORT).show();
		}
	};

	public SlotLoader(Context context, int master, int service, float duration) {
		// The master argument is kept in salonId and sent as the first id to
		// getFreeSlotsByDuration, with duration passed as its interval argument.
		interval = duration;
		salonId = master;
		this.context = context;
		serviceId = service;
	}

	public CachedDaySlots loadDay(Date day) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		resetTime(c);
		day = c.getTime();
		CachedDaySlots result = new CachedDaySlots(day);

		if (!ConnectionManager.instance.isOnline()) {
			result.slots = buildHours();
			if (result.listener != null) {
				result.listener.onLoaded(result.slots);
			}
			return result;
		}

		if (cachedSlots.containsKey(day)) {
			result.slots = (ArrayList) cachedSlots.get(day);
			if (result.listener != null) {
				result.listener.onLoaded(result.slots);
			}
		} else {
			pendingCallbacks.put(day, result);
		}

		// queue the days around a week before and a week after the requested day
		TreeSet<Date> dates = new TreeSet<Date>();
		c.setTime(day);
		resetTime(c);
		c.add(Calendar.DAY_OF_MONTH, -7);
		Date curDate = c.getTime();
		c.add(Calendar.DAY_OF_MONTH, 14);
		Date toDate = c.getTime();
		// The windows around day - 7 and day + 7 cover day - 14 to day + 13; each is skipped when
		// its center day is already cached or requested.
		collectDates(dates, curDate);
		collectDates(dates, toDate);
		queuedDates.addAll(dates);
		requestPending();
		return result;
	}

	public ArrayList<Integer> buildHours() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		// Offline placeholder with one entry per row, e.g. 24 rows for a ratio of 1.
		int rowsCount = (int) (24 / CountryData.ratio);

		for (int row = 0; row < rowsCount; ++row) {
			result.add(row);
		}

		return result;
	}

	public final void resetTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	public void collectDates(TreeSet<Date> result, Date d) {
		if (!cachedSlots.containsKey(d) && !requestedDates.contains(d)) {
			HashSet<Date> dates = new HashSet<Date>();
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.DAY_OF_MONTH, -7);

			for (int i = 0; i < 14; ++i) {
				dates.add(c.getTime());
				c.add(Calendar.DAY_OF_MONTH, 1);
			}

			dates.removeAll(cachedSlots.keySet());
			dates.removeAll(requestedDates);
			result.addAll(dates);
		}
	}

	public final void requestPending() {
		// Sends only with no batch in flight, something queued, and the previous batch fully
		// answered.
		if (!loading && !queuedDates.isEmpty() && requestedDates.isEmpty()) {
			loading = true;
			requestedDates.addAll(queuedDates);
			queuedDates.clear();

			// a single request covers at most 30 days, the rest stays queued
			while (requestedDates.last().getTime() - requestedDates.first().getTime() > 2592000000L) {
				Date last = requestedDates.last();
				queuedDates.add(last);
				requestedDates.remove(last);
			}

			RequestManager.getInstance().getFreeSlotsByDuration(salonId, 0, serviceId, requestedDates.first(), requestedDates.last(), interval, null, callback);
		}
	}

	public interface SlotsListener {
		void onLoaded(ArrayList<Integer> slots);
	}

	public static class CachedDaySlots {
		public ArrayList<Integer> slots;
		public SlotsListener listener;

		public CachedDaySlots(Date date) {
		}
	}

	public interface SlotsOwner {

	}
}
