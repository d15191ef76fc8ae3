/*
 * Loads dayoff dates month by month for a master and hands them to subclasses through
 * onDayoffsLoaded. Month keys move through three sets: selectedDates when a booked month is first
 * seen, pendingDates while one request covering them is in flight, appliedDates once loaded. Only
 * one request runs at a time; success sends anything selected meanwhile, while failure returns the
 * months to selectedDates. Offline, dayoffs come from the DayoffsStore cache.
 */
package app.availability;

import android.app.Activity;

import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthDescriptor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.util.ApiDateConverter;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

import rx.functions.Func1;

/**
 * T must be Dayoffs at runtime, since both the callback and the offline path cast to it.
 */
public abstract class DayoffCalendar<T> {
	public Activity activity;

	public CalendarPickerView calendarView;
	public DayoffsStore slotsClient;
	public HashSet<ApiDateConverter> appliedDates = new HashSet<>();
	public HashSet<ApiDateConverter> pendingDates = new HashSet<>();
	public HashSet<ApiDateConverter> selectedDates = new HashSet<>();

	public DayoffsCallback callback = new DayoffsCallback();

	public abstract void onDayoffsLoaded(T dayoffs);

	public DayoffCalendar(Activity activity, CalendarPickerView calendarView) {
		this.activity = activity;
		this.calendarView = calendarView;

		// Non-masters get no slotsClient, so the offline and highlight paths need a master.
		if (SalonApp.instance.isMaster()) {
			Master master = GlobalData.getInstance().getCurrentEmployee();
			if (master == null) {
				master = GlobalData.getInstance().getMaster();
			}
			this.slotsClient = new DayoffsStore(master.id);
		}
	}

	public void addBookedDays(ArrayList<MonthDescriptor> bookings) {
        if(!SalonApp.instance.isMaster()) {
        	return;
        }

		for (MonthDescriptor booking : bookings) {
			// A month already loaded or in flight is skipped; the set drops repeats.
			if (!appliedDates.contains(toMonthKey(booking)) && !pendingDates.contains(toMonthKey(booking))) {
				selectedDates.add(toMonthKey(booking));
			}
		}

		// While a batch is pending, DayoffsCallback.success picks up the selection later. This
		// check also keeps requestDayoffs from running with an empty selection, where from and to
		// would stay null.
		if (pendingDates.isEmpty() && !selectedDates.isEmpty()) {
			requestDayoffs();
		}
	}

	public void requestDayoffs() {
		if (!ConnectionManager.instance.isOnline()) {
			final Dayoffs dayoffsResult = new Dayoffs();
			dayoffsResult.dayoffs = new ArrayList<String>();
			for (ApiDateConverter selectedDate : selectedDates) {
				dayoffsResult.dayoffs.addAll(slotsClient.getDayoffs(selectedDate.toDate()).dayoffs);
			}
			appliedDates.addAll(selectedDates);
			selectedDates.clear();
			// Delivery is deferred by 100 ms to the view's message queue instead of calling back
			// inside this method.
			calendarView.postDelayed(new Runnable() {
				@Override
				public void run() {
					onDayoffsLoaded((T) dayoffsResult);
				}
			}, 100);
			return;
		}

		Calendar cal = Calendar.getInstance();
		ApiDateConverter from = null;
		ApiDateConverter to = null;

		for (ApiDateConverter selectedDate : selectedDates) {
			cal.setTime(selectedDate.toDate());
			// Adding a month and subtracting a day gives the month's last day, e.g. a key for the
			// first of April yields the 30th of April; from keeps the earliest key and to the
			// latest end, so one request spans all selected months, including gaps.
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			if (from == null) {
				from = selectedDate;
				to = new ApiDateConverter(cal.getTime());
			} else {
				ApiDateConverter toDate = new ApiDateConverter(cal.getTime());
				if (from.compareTo(selectedDate) > 0) {
					from = selectedDate;
				}
				if (to.compareTo(toDate) < 0) {
					to = toDate;
				}
			}
		}
		pendingDates.addAll(selectedDates);
		selectedDates.clear();

		RequestManager.getInstance().getHolidays(from.value, to.value, (Callback) callback);
	}

	public Set<Date> getHighlightedDates() {
		HashSet<Date> highlighted = new HashSet<>();
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		for (Date month : slotsClient.dayoffsByMonth.keySet()) {
			highlighted.addAll(AppUtils.map(slotsClient.dayoffsByMonth.get(month).dayoffs,
					(Func1<String, Date>) day -> DayoffsStore.parseDate(format, day)));
		}
		return highlighted;
	}

	public ApiDateConverter toMonthKey(MonthDescriptor booking) {
		Calendar c = Calendar.getInstance();
		c.setTime(booking.date);
		// Only the day of month becomes 1; the time of day is left as in booking.date.
		c.set(Calendar.DAY_OF_MONTH, 1);
		return new ApiDateConverter(c.getTimeInMillis());
	}

	public void onDateSelected(Date date, boolean isActive) {
		if (slotsClient != null) {
			slotsClient.setDayoff(date, isActive);
		}
	}

	public class DayoffsCallback implements Callback<T> {
		@Override
		public void success(T result, Response response) {
			// A finishing activity drops the result before any state changes.
			if (activity.isFinishing()) {
				return;
			}

			Dayoffs dayoffs = (Dayoffs) result;

			// Subclasses see the result before slotsClient stores it with replaceDayoffs.
			onDayoffsLoaded(result);
			slotsClient.replaceDayoffs(dayoffs.dayoffs);
			appliedDates.addAll(pendingDates);
			pendingDates.clear();

			if (!selectedDates.isEmpty()) {
				requestDayoffs();
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// No retry here; the months wait in selectedDates until the next addBookedDays call.
			selectedDates.addAll(pendingDates);
			pendingDates.clear();
		}
	}
}
