/*
 * Decides which days of a timessquare calendar are active for a master and which are dayoffs.
 * Loaded dayoff strings and user toggles both feed dayoffDates, which the date filter and
 * refreshCells read. refreshCells combines dayoffs, fetched dates, the employee's weekly work
 * slots and the shared loader's unavailable dates into each cell's active flag. addBookedDays
 * queues the shown months on the shared AvailableDaysLoader, and results come back through the
 * listener registered in the constructor.
 */
package app.availability;

import android.app.Activity;
import android.util.Log;

import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthCellDescriptor;
import com.squareup.timessquare.MonthDescriptor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import app.client.ui.CalendarMonthFragment.DayClickBinder;
import app.util.ApiDateConverter;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.WorkSlots;

public class AvailableDaysCalendar extends DayoffsPicker implements AvailableDaysLoader.DaysListener{
	/**
	 * Keyed by ApiDateConverter, so lookups follow that class's equals and hashCode rather than
	 * Date's exact milliseconds.
	 */
	public HashSet<ApiDateConverter> dayoffDates = new HashSet<ApiDateConverter>();
	public AvailableDaysOwner listener;
	public HashSet<Date> fetchedDates = new HashSet<Date>();
	/**
	 * When set in the constructor this is the loader's own set reference, so later changes the
	 * loader makes to that set show up here.
	 */
	public HashSet<Date> unavailableDates;

	public CalendarPickerView.DateSelectableFilter dateFilter = new CalendarPickerView.DateSelectableFilter() {
		@Override
		public boolean isDateSelectable(Date date) {
			ApiDateConverter simpleDate = new ApiDateConverter(date);
			// Every day not in dayoffDates stays selectable; tapping a dayoff goes to
			// InvalidDateListener instead.
			return !dayoffDates.contains(simpleDate);
		}
	};

	public AvailableDaysCalendar(Activity activity, CalendarPickerView calendarView) {
		super(activity, calendarView);
		AvailableDaysLoader loader = AvailableDaysLoader.getInstance(calendarView.getContext().getApplicationContext());
		// Only a master with an active loader registers for loader results and gets an early
		// refresh.
		if (SalonApp.instance.isMaster() && loader.active) {
			loader.listener = this;
			HashSet<Date> loaderDates = loader.unavailableDates;
			if (unavailableDates == null) {
				unavailableDates = loaderDates;
			}
			refreshCells();
		}
		calendarView.setDateSelectableFilter(dateFilter);
		calendarView.setOnInvalidDateSelectedListener(new InvalidDateListener(this, calendarView));
	}

	@Override
    public void addBookedDays(ArrayList<MonthDescriptor> bookings) {
        SalonApp salonApp = (SalonApp) calendarView.getContext().getApplicationContext();
        // Clients return before the superclass sees the bookings, so neither its handling nor the
        // month queueing below runs for them.
        if (!salonApp.isMaster()) {
            return;
        }
        super.addBookedDays(bookings);
		ArrayList<Date> dates = new ArrayList<Date>(bookings.size());
		for (MonthDescriptor booking : bookings) {
			dates.add(booking.date);
		}
		AvailableDaysLoader loader = AvailableDaysLoader.getInstance(activity.getApplicationContext());
		// Months are requested only when the loader is active and has a nonzero duration.
		if (loader.duration != 0.0F && loader.active) {
			// Clearing first means each call rebuilds the queue from its own bookings; months left
			// from an earlier call are dropped unless these bookings list them again.
			loader.pendingRanges.clear();
			for (Date date : dates) {
				AvailableDaysLoader.MonthRange monthKey = new AvailableDaysLoader.MonthRange(date);
				// rangesByMonth is keyed by month start, so months the loader already holds are
				// never queued again.
				if (!loader.rangesByMonth.containsKey(monthKey.start)) {
					// Because && binds tighter than ||, the test reads: the month is in flight, or
					// already queued, or the booking is not after todayRange.
					AvailableDaysLoader.MonthRange current = loader.currentRange;
					// skip months already loading, already queued or not after the first month
					if (current != null && current.equals(monthKey) || loader.pendingRanges.contains(monthKey)
							|| date.getTime() - loader.todayRange.start.getTime() <= 0L) {
						continue;
					}
					loader.pendingRanges.add(monthKey);
				}
			}
			Log.i("AvailableDays", "month data requested: " + loader.pendingRanges.toString());
			loader.loadNextMonth();
		}
	}

	public void refreshCells() {
		List<List<List<MonthCellDescriptor>>> monthList = calendarView.getRawCells();
		if (monthList == null) {
			return;
		}
		for (List<List<MonthCellDescriptor>> month : monthList) {
			for (List<MonthCellDescriptor> week : month) {
				for (MonthCellDescriptor cell : week) {
					ApiDateConverter cellKey = new ApiDateConverter(cell.date);
					// Cells outside the shown month or not selectable keep whatever active flag
					// they had.
					if (cell.isCurrentMonth && cell.isSelectable) {
						boolean isActive = false;
						// A fetched date is active unless it is a dayoff; the weekday and loader
						// checks below apply only to dates not fetched.
						if (fetchedDates.contains(cell.date) && !dayoffDates.contains(cellKey)) {
							isActive = true;
						} else if (!dayoffDates.contains(cellKey)) {
							WorkSlots masterWorkingDays = GlobalData.getInstance().getCurrentEmployee().workSlots;
							boolean isDayoff = false;
							if (masterWorkingDays != null) {
								Calendar cal = Calendar.getInstance();
								cal.setTime(cellKey.toDate());
								// A weekday whose first work slot ends at 0 counts as off, e.g. a
								// Sunday with no hours stays inactive even when dayoffDates lacks
								// it. Without work slots no weekday is treated as off.
								isDayoff = masterWorkingDays.getDayFirst(cal.get(Calendar.DAY_OF_WEEK)).end == 0;
							}
							if (!isDayoff) {
								if (AvailableDaysLoader.getInstance(activity.getApplicationContext()).active) {
									// With the loader active, a day is active unless the loader
									// listed it as unavailable; a null set counts as nothing
									// unavailable.
									isActive = unavailableDates == null || !unavailableDates.contains(cell.date);
								} else {
									isActive = true;
								}
							}
						}
						cell.active = isActive;
					}
				}
			}
		}
		calendarView.adapter.notifyDataSetChanged();
	}

	@Override
	public void onDateSelected(Date date, boolean isActive) {
		if (slotsClient != null) {
			slotsClient.setDayoff(date, isActive);
		}
		ApiDateConverter simpleDate = new ApiDateConverter(date);
		// isActive true marks the day as a dayoff; false clears it.
		if (isActive) {
			dayoffDates.add(simpleDate);
		} else if (dayoffDates.contains(simpleDate)) {
			dayoffDates.remove(simpleDate);
		}
	}

	@Override
	public void onDayoffsLoaded(Dayoffs dayoffs) {
		if (dayoffs != null) {
			for (String string : dayoffs.dayoffs) {
				dayoffDates.add(new ApiDateConverter(string));
			}
		}
		refreshCells();
	}

	public class InvalidDateListener extends CalendarPickerView.DefaultOnInvalidDateSelectedListener {
		public final AvailableDaysCalendar calendar;

		public InvalidDateListener(AvailableDaysCalendar calendar, CalendarPickerView calendarView) {
			// The default listener is an inner class of CalendarPickerView, so its constructor
			// needs the view as enclosing instance.
			calendarView.super();
			this.calendar = calendar;
		}

		@Override
		public void onInvalidDateSelected(Date t) {
			if (calendar.dayoffDates.contains(new ApiDateConverter(t))) {
				// listener is read from the enclosing calendar, not from the calendar field; the
				// constructor passes this, so both are the same object. A set owner must be a
				// DayClickBinder or the cast fails.
				if (listener != null) {
					((DayClickBinder) listener).dayClickHandler.onDayClick(t);
				}
			} else {
				super.onInvalidDateSelected(t);
			}
		}
	}

	/**
	 * Marker for the owner; its only use here is the cast to DayClickBinder when a dayoff is
	 * tapped.
	 */
	public interface AvailableDaysOwner {

	}
}
