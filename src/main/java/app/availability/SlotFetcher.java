/*
 * Caches a master's public slots per day and fetches them in batches. loadDay normalizes the day
 * to midnight, answers from the cache when it can or parks a DaySlots in pendingCallbacks, then
 * queues about two weeks on each side and calls requestPending. One batch at a time is guarded by
 * loading and requestedDates; the callback fills the cache, notifies waiters and sends the next
 * batch.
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
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.util.CountryData;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SlotFetcher {
	public Context context;
	public int masterId;
	public boolean loading = false;
	public TreeSet<Date> queuedDates = new TreeSet<>();
	public TreeSet<Date> requestedDates = new TreeSet<>();
	/**
	 * Keys are midnight Dates, so lookups work only with days normalized by resetTime.
	 */
	public TreeMap<Date, ArrayList<Integer>> cachedSlots = new TreeMap<>();
	public HashMap<Date, DaySlots> pendingCallbacks = new HashMap<>();

	public Callback<Map<Date, ArrayList<Integer>>> callback = new Callback<Map<Date, ArrayList<Integer>>>() {
		@Override
		public void success(Map<Date, ArrayList<Integer>> result, Response response) {
			cachedSlots.putAll(result);
			for (Date date : result.keySet()) {
				if (pendingCallbacks.containsKey(date)) {
					DaySlots pending = pendingCallbacks.get(date);
					if (pending != null) {
						pending.slots = result.get(date);
						if (pending.listener != null) {
							pending.listener.onLoaded(pending.slots);
						}
					}
					pendingCallbacks.remove(date);
				}
			}
			requestedDates.clear();
			loading = false;
			requestPending();
		}

		@Override
		public void failure(RetrofitError error) {
			// Failed days rejoin the queue, but nothing resends them until the next loadDay.
			queuedDates.addAll(requestedDates);
			requestedDates.clear();
			loading = false;
			Toast.makeText(context, R.string.toast_error_slots_loading, Toast.LENGTH_SHORT).show();
		}
	};

	public SlotFetcher(Context context, int masterId) {
		this.context = context;
		this.masterId = masterId;
	}

	public DaySlots loadDay(Date day) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		resetTime(c);
		day = c.getTime();
		DaySlots result = new DaySlots(day);

		if (!ConnectionManager.instance.isOnline()) {
			// Offline returns one entry per time row from buildHours without caching or queueing
			// anything.
			result.slots = buildHours();
			if (result.listener != null) {
				result.listener.onLoaded(result.slots);
			}
			return result;
		}

		if (cachedSlots.containsKey(day)) {
			result.slots = cachedSlots.get(day);
			if (result.listener != null) {
				result.listener.onLoaded(result.slots);
			}
		} else {
			// Only days not cached wait here; the callback fills their slots and calls the
			// listener set by the caller.
			pendingCallbacks.put(day, result);
		}

		TreeSet<Date> dates = new TreeSet<>();

		// queue the days around a week before and a week after the requested day
		c.setTime(day);
		resetTime(c);
		c.add(Calendar.DAY_OF_MONTH, -7);
		Date curDate = c.getTime();
		c.add(Calendar.DAY_OF_MONTH, 14);
		Date toDate = c.getTime();
		// collectDates covers 14 days from seven days before its date, so curDate (day - 7) adds
		// day - 14 to day - 1 and toDate (day + 7) adds day to day + 13, 28 days in all, minus
		// cached or requested ones.
		collectDates(dates, curDate);
		collectDates(dates, toDate);
		queuedDates.addAll(dates);
		requestPending();

		return result;
	}

	public ArrayList<Integer> buildHours() {
		ArrayList<Integer> result = new ArrayList<>();
		// For a ratio of 0.5 this gives 48 rows numbered 0 to 47.
		int rowsCount = (int) (24 / CountryData.ratio);
		for (int row = 0; row < rowsCount; row++) {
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
		// A center already cached or requested skips its whole window, even if other days in it
		// are missing.
		if (cachedSlots.containsKey(d) || requestedDates.contains(d)) {
			return;
		}
		HashSet<Date> dates = new HashSet<>();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_MONTH, -7);
		for (int i = 0; i < 14; i++) {
			dates.add(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		dates.removeAll(cachedSlots.keySet());
		dates.removeAll(requestedDates);
		result.addAll(dates);
	}

	public final void requestPending() {
		// requestedDates is emptied only by the callback, so a batch still out blocks new
		// requests.
		if (loading || queuedDates.isEmpty() || !requestedDates.isEmpty()) {
			return;
		}
		loading = true;
		requestedDates.addAll(queuedDates);
		queuedDates.clear();

		// a single request covers at most 30 days, the rest stays queued
		while (requestedDates.last().getTime() - requestedDates.first().getTime() > 2592000000L) {
			Date last = requestedDates.last();
			queuedDates.add(last);
			requestedDates.remove(last);
		}
		RequestManager.getInstance().getPublicSlotsByDuration(masterId, 0, requestedDates.first(), requestedDates.last(), CountryData.ratio, callback);
	}

	public interface DaySlotsListener {
		void onLoaded(ArrayList<Integer> slots);
	}

	public static class DaySlots {
		public ArrayList<Integer> slots;
		public DaySlotsListener listener;

		public DaySlots(Date date) {}
	}
}
