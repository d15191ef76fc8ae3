/*
 * Shows one month as an uppercase label between previous and next arrow buttons, and moves the
 * held date by a whole month per arrow tap. Construction inflates the horizontal_date_picker
 * layout, installs a default month-and-year format and sets the date to now. Later setDate calls
 * and arrow taps both go through updateDate, which stores the date and refreshes the label, and
 * after a tap the OnDateChangeListener, when set, hears the new date.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CalendarView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leeloostore.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HorizontalMonthDatePicker extends RelativeLayout implements View.OnClickListener {

	public TransparentImageButton prevButton, nextButton;
	public TextView dateView;
	public Date date;
	public CalendarView.OnDateChangeListener dateChangeListener;
	public DateFormat dateFormat;

	public void setDateFormat(DateFormat dateFormat) {
		// A null format falls back to the stand-alone month name with a four-digit year in the
		// default locale; initViews relies on this because the field is still null there.
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
		}
		this.dateFormat = dateFormat;
		if (dateView != null && date != null) {
			dateView.setText(dateFormat.format(date).toUpperCase());
		}
	}

	public HorizontalMonthDatePicker(Context context) {
		super(context);
		initViews();
	}

	public HorizontalMonthDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HorizontalMonthDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public final void initViews() {
		RelativeLayout.inflate(getContext(), R.layout.horizontal_date_picker, this);
		prevButton = (TransparentImageButton) findViewById(R.id.btn_prev_day);
		nextButton = (TransparentImageButton) findViewById(R.id.btn_next_day);
		dateView = (TextView) findViewById(R.id.tv_date);

		setDateFormat(dateFormat);

		// The field is cleared before setDate so updateDate sees no previous value and writes the
		// label; during construction the date is null, so it becomes the current time.
		Date date = this.date;
		this.date = null;
		setDate(date);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	public Date getDate() {
		return date;
	}

	public void updateDate(Date date) {
		if (date == null) {
			date = Calendar.getInstance().getTime();
		}

		// An equal date leaves the field and label untouched.
		if (this.date == null || !this.date.equals(date)) {
			this.date = date;

			if (dateView != null) {
				if (dateFormat != null) {
					dateView.setText(dateFormat.format(date));
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		int delta;
		Calendar calendar;
		switch (view.getId()) {
			case R.id.btn_prev_day: delta = -1; break;
			case R.id.btn_next_day: delta = 1; break;
			default: return;
		}
		if (date == null) {
			return;
		}
		// Calendar.add clamps the day of month, so January 31 plus one month gives the last day of
		// February.
		calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, delta);
		updateDate(calendar.getTime());
		if (dateChangeListener == null) {
			return;
		}
		// No CalendarView is involved, so the view argument is null; the month passed is
		// Calendar's zero-based value.
		dateChangeListener.onSelectedDayChange(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	public void setDate(Date date) {
		updateDate(date);
	}

	public void setOnDateChangedListener(CalendarView.OnDateChangeListener dateChangeListener) {
		this.dateChangeListener = dateChangeListener;
	}

	public void setTextAlpha(float alpha) {
		if (dateView != null) {
			dateView.setAlpha(alpha);
		}
	}
}
