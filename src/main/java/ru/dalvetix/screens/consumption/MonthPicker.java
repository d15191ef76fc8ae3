/*
 * Lets the user pick one day in a calendar and returns it to the calling activity as a Date
 * result. Callers launch it through start or startDisablePast, which put an optional starting date
 * and an optional disable-past flag into the intent. onCreate reads both, sets up a
 * single-selection calendar spanning two years before and after now, and scrolls to the given date
 * or to today. Tapping a date sets RESULT_OK with that date under extraDate and finishes, so the
 * caller reads the reply with the same key it used to send the date in.
 */
package ru.dalvetix.screens.consumption;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.leeloostore.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.salon.ui.BaseActivity;

public class MonthPicker extends BaseActivity {

	/**
	 * The key is built by concatenating the Class object, whose toString gives "class " plus the
	 * full class name, followed by the suffix; callers must use these fields rather than typing
	 * the strings.
	 */
	public static String extraDate = MonthPicker.class + ".EXTRA_DATE";
	/**
	 * Only the presence of this extra matters; onCreate never reads its boolean value.
	 */
	public static String extraDisablePast = MonthPicker.class + ".EXTRA_DISABLE_PAST";

	public CalendarPickerView calendar;

	public static void start(Activity activity, Date date, int requestCode) {
		Intent intent = new Intent(activity, MonthPicker.class);
		if (date != null) {
			intent.putExtra(extraDate, date);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Same as start, but also adds extraDisablePast, which onCreate turns into
	 * setDisablePast(true).
	 */
	public static void startDisablePast(Activity activity, Date date, int requestCode) {
		Intent intent = new Intent(activity, MonthPicker.class);
		if (date != null) {
			intent.putExtra(extraDate, date);
		}
		intent.putExtra(extraDisablePast, true);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logScreenStart();
		setContentView(R.layout.fragment_holidays);
		calendar = (CalendarPickerView) findViewById(R.id.calendar);
		setActionBarTitle(getString(R.string.consumption_date_picker_header));

		// Both bounds come from the current moment, so the selectable range is four years wide and
		// moves with the device clock.
		Calendar rangeEnd = Calendar.getInstance();
		rangeEnd.add(Calendar.YEAR, 2);

		Calendar rangeStart = Calendar.getInstance();
		rangeStart.add(Calendar.YEAR, -2);

		// SINGLE mode means each tap selects exactly one date, and the selection listener below
		// finishes the screen on that first tap.
		calendar.init(rangeStart.getTime(), rangeEnd.getTime(),
				Locale.getDefault())
				.inMode(CalendarPickerView.SelectionMode.SINGLE);

		Date dateSelected = null;
		if (getIntent().hasExtra(extraDate)) {
			dateSelected = (Date) getIntent().getSerializableExtra(extraDate);
		}
		// A missing extra and a null date both lead to scrollToToday.
		if (dateSelected != null) {
			calendar.scrollToDate(dateSelected);
		} else {
			calendar.scrollToToday();
		}
		// hasExtra, not the stored boolean, decides the flag, so start leaves past dates enabled
		// and startDisablePast disables them.
		calendar.setDisablePast(getIntent().hasExtra(extraDisablePast));
		// Every date passes this filter, so any blocking of past days comes only from
		// setDisablePast.
		calendar.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
			@Override
			public boolean isDateSelectable(Date date) {
				return true;
			}
		});
		calendar.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
			@Override
			public void onInvalidDateSelected(Date date) {

			}
		});

		// Any tap on a date returns it as the result
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			// Both callbacks return the tapped date the same way.
			@Override
			public void onDateSelected(Date date) {
				Intent returnData = new Intent();
				returnData.putExtra(extraDate, date);
				setResult(RESULT_OK, returnData);
				finish();
			}

			@Override
			public void onDateUnselected(Date date) {
				Intent returnData = new Intent();
				returnData.putExtra(extraDate, date);
				setResult(RESULT_OK, returnData);
				finish();
			}
		});

		calendar.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up in the action bar is routed to onBackPressed, so it leaves the same way as the Back
		// key; every menu item is reported as handled by returning true.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return true;
	}

}
