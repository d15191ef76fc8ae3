/*
 * Two-line day cell showing a weekday name over a day number, filled by setDate.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leeloostore.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HorizontalWeekdayView extends LinearLayout {
	public TextView weekdayLabel, dayLabel;
	public Context context;

	public HorizontalWeekdayView(Context context) {
		super(context);
		initViews(context);
	}

	public HorizontalWeekdayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HorizontalWeekdayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public final void initViews(Context context) {
		this.context = context;
		LinearLayout.inflate(context, R.layout.view_horizontal_weekday, this);
		weekdayLabel = (TextView) findViewById(R.id.horizontal_weekday);
		dayLabel = (TextView) findViewById(R.id.horizontal_day);
	}

	/**
	 * In the default locale "EE" gives the abbreviated weekday and "dd" a two-digit day, so the
	 * 5th shows as 05; both labels must have been found by initViews first.
	 */
	public void setDate(Date date) {
		DateFormat weekdayFormat = new SimpleDateFormat("EE", Locale.getDefault());
		DateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());

		weekdayLabel.setText(weekdayFormat.format(date));
		dayLabel.setText(dayFormat.format(date));
	}
}
