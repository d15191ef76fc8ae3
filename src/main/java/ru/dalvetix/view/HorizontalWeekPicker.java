/*
 * Shows seven consecutive days starting from a stored Calendar, with arrow buttons that move the
 * shown week by seven days. updateWeek stores the start day and labels the seven
 * HorizontalWeekdayView children in order; construction always sets it, defaulting to today.
 * Tapping a day sends a local broadcast with that day's date, while arrow taps update the week and
 * call the OnDateChangeListener. Long-pressing a day hands its Date to the DayLongClickListener,
 * first through an online check when the current employee is not the master.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;

public class HorizontalWeekPicker extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

	public Context context;
	/**
	 * Filled in dayIds order, so index i shows the day i days after date.
	 */
	public ArrayList<HorizontalWeekdayView> dayViews = new ArrayList<>(7);
	/**
	 * First of the seven shown days; non-null after construction because updateWeek replaces null
	 * with today.
	 */
	public Calendar date;
	public CalendarView.OnDateChangeListener dateChangeListener;
	public LinearLayout daysContainer;
	public DayLongClickListener dayLongClickListener;

	public interface DayLongClickListener {
		void onDayLongClick(Date date);
	}

	/**
	 * Position in this array is the day offset used when labelling and when handling taps and long
	 * presses.
	 */
	public static final int[] dayIds = new int[] {
			R.id.day_1,
			R.id.day_2,
			R.id.day_3,
			R.id.day_4,
			R.id.day_5,
			R.id.day_6,
			R.id.day_7,
	};

	public HorizontalWeekPicker(Context context) {
		super(context);
		initViews(context);
	}

	public HorizontalWeekPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HorizontalWeekPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public final void broadcastDayChanged(int dayOffset) {
		Calendar day = (Calendar) date.clone();
		// Adding to DAY_OF_WEEK moves by whole days and rolls into the next month as needed, so
		// offset 3 from Friday the 30th of a 31-day month gives Monday the 2nd.
		day.add(Calendar.DAY_OF_WEEK, dayOffset);
		int year = day.get(Calendar.YEAR);
		int month = day.get(Calendar.MONTH);
		int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);

		// Receivers registered with LocalBroadcastManager for this action get day of month,
		// zero-based month and year as int extras.
		Intent dayChangedEvent = new Intent("evtdchngd");
		dayChangedEvent.putExtra("day", dayOfMonth);
		dayChangedEvent.putExtra("month", month);
		dayChangedEvent.putExtra("year", year);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		manager.sendBroadcast(dayChangedEvent);
	}

	public final void initViews(Context context) {
		RelativeLayout.inflate(getContext(), R.layout.horizontal_week_picker, this);
		this.context = context;

		TransparentImageButton btnPrevWeek = (TransparentImageButton) findViewById(R.id.btn_prev_week);
		TransparentImageButton btnNextWeek = (TransparentImageButton) findViewById(R.id.btn_next_week);

		dayViews.clear();
		for (int dayId : dayIds) {
			HorizontalWeekdayView dayView = (HorizontalWeekdayView) findViewById(dayId);
			dayView.setOnClickListener(this);
			dayView.setOnLongClickListener(this);
			dayViews.add(dayView);
		}

		daysContainer = (LinearLayout) findViewById(R.id.days_container);

		// Clearing the field makes updateWeek treat the week as new and label every day view; the
		// field is still null during construction, so the week starts today.
		Calendar date = this.date;
		this.date = null;
		setWeekStart(date);

		btnPrevWeek.setOnClickListener(this);
		btnNextWeek.setOnClickListener(this);
	}

	public Calendar getDate() {
		return date;
	}

	public void updateWeek(Calendar date) {
		if (date == null) {
			date = Calendar.getInstance();
		}

		// Relabelling is skipped when the new start falls on the same day as the stored one.
		if (this.date == null || !AppUtils.isSameDay(date, this.date)) {
			this.date = date;

			Calendar weekDate = (Calendar) date.clone();
			for (HorizontalWeekdayView dayView : dayViews) {
				dayView.setDate(weekDate.getTime());
				weekDate.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int delta;
		Calendar calendar;
		switch (view.getId()) {
			case R.id.btn_prev_week: delta = -7; break;
			case R.id.btn_next_week: delta = 7; break;

			case R.id.day_1: {
				broadcastDayChanged(0);
			} return;

			case R.id.day_2: {
				broadcastDayChanged(1);
			} return;

			case R.id.day_3: {
				broadcastDayChanged(2);
			} return;

			case R.id.day_4: {
				broadcastDayChanged(3);
			} return;

			case R.id.day_5: {
				broadcastDayChanged(4);
			} return;

			case R.id.day_6: {
				broadcastDayChanged(5);
			} return;

			case R.id.day_7: {
				broadcastDayChanged(6);
			} return;

			default: return;
		}
		// Only the arrow cases reach this point; day taps have already returned.
		if (date == null) {
			return;
		}
		calendar = (Calendar) date.clone();
		calendar.add(Calendar.DAY_OF_MONTH, delta);
		updateWeek(calendar);
		if (dateChangeListener == null) {
			return;
		}
		// The view argument is null since no CalendarView is involved; the month is zero-based.
		dateChangeListener.onSelectedDayChange(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public boolean onLongClick(View v) {
		// Every path returns false, so the long press is never reported as consumed.
		if (dayLongClickListener == null) {
			return false;
		}
		switch (v.getId()) {
			case R.id.day_1: {
				notifyDayLongPress(0);
			} return false;

			case R.id.day_2: {
				notifyDayLongPress(1);
			} return false;

			case R.id.day_3: {
				notifyDayLongPress(2);
			} return false;

			case R.id.day_4: {
				notifyDayLongPress(3);
			} return false;

			case R.id.day_5: {
				notifyDayLongPress(4);
			} return false;

			case R.id.day_6: {
				notifyDayLongPress(5);
			} return false;

			case R.id.day_7: {
				notifyDayLongPress(6);
			} return false;

			default: return false;
		}
	}

	public final void notifyDayLongPress(int dayOffset) {
		// Relies on date being set, which construction ensures.
		Calendar day = (Calendar) date.clone();
		day.add(Calendar.DAY_OF_WEEK, dayOffset);
		if (dayLongClickListener == null) {
			return;
		}
		Date time = day.getTime();
		// Opening another master's day requires the "can_be_employer" permission
		if (GlobalData.getInstance().resolveCurrentEmployee(true).id != GlobalData.getInstance().getMaster().id) {
			((BaseActivity) context).runIfOnline("can_be_employer", () -> dayLongClickListener.onDayLongClick(time));
		} else {
			dayLongClickListener.onDayLongClick(time);
		}
	}

	public void setOnDateChangedListener(CalendarView.OnDateChangeListener dateChangeListener) {
		this.dateChangeListener = dateChangeListener;
	}

	public void setOnDayLongClickListener(DayLongClickListener listener) {
		dayLongClickListener = listener;
	}

	public void setTextAlpha(float alpha) {
		daysContainer.setAlpha(alpha);
	}

	public void setWeekStart(Calendar date) {
		updateWeek(date);
	}
}
