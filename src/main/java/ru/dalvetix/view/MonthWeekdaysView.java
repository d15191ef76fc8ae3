/*
 * Header row of short weekday names, ordered from the first day of the week given by the app's
 * locale calendar.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.leeloostore.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.util.LocaleHelper;

public class MonthWeekdaysView extends FrameLayout {

	public MonthWeekdaysView(Context context) {
		super(context);
		populateWeekdays();
	}

	public MonthWeekdaysView(Context context, AttributeSet attrs) {
		super(context, attrs);
		populateWeekdays();
	}

	public MonthWeekdaysView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		populateWeekdays();
	}

	public final void populateWeekdays() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without attaching so the root can be kept and walked as a ViewGroup; each of
		// its children is cast to TextView.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.view_month_weekdays, this, false);

		addView(root);

		Calendar calendar = LocaleHelper.instance.getLocaleCalendar();
		DateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());

		for (int i = 0; i < root.getChildCount(); i++) {
			// Column i gets day (first + i) % 7 in Calendar's numbering, so with Monday (2) first,
			// column 0 shows Monday and column 1 Tuesday.
			calendar.set(Calendar.DAY_OF_WEEK, (calendar.getFirstDayOfWeek() + i) % 7);
			((TextView) root.getChildAt(i)).setText(dayFormat.format(calendar.getTime()));
		}
	}
}
