/*
 * Displays a day, week, month or year period between two arrow buttons, and steps the whole period
 * backward or forward by one unit of the current mode. The period is held as start and end
 * milliseconds, both the creation time until setPeriod is called. setMode and setDateFormat pick a
 * long or short date pattern from string resources by mode, and setPeriod redraws the label. An
 * arrow tap shifts both bounds, redraws, then reports the new bounds to the RangeCallback if one
 * is set.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leeloostore.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.callbacks.RangeCallback;

public class HorizontalPeriodPickerView extends RelativeLayout implements View.OnClickListener {
	public PeriodMode mode = PeriodMode.PERIOD_MODE_DAY;
	public TransparentImageButton prevButton, nextButton;
	public TextView dateView;
	public long startMillis = System.currentTimeMillis(), endMillis = System.currentTimeMillis();
	public RangeCallback periodChangeListener;
	public DateFormat dateFormat;

	public enum PeriodMode {
		PERIOD_MODE_DAY,
		PERIOD_MODE_WEEK,
		PERIOD_MODE_MONTH,
		PERIOD_MODE_YEAR,
	}

	public HorizontalPeriodPickerView(Context context) {
		super(context);
		initView(null, 0);
	}

	public HorizontalPeriodPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs, 0);
	}

	public HorizontalPeriodPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(attrs, defStyleAttr);
	}

	public final void initView(AttributeSet attrs, int defStyleAttr) {
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.HorizontalPeriodPickerView, defStyleAttr, 0
		);
		// The attribute's integer is used as an index into PeriodMode.values(), so 0 means day, 1
		// week, 2 month and 3 year; when absent, the field's day mode is kept.
		int periodModeIndex = a.getInt(R.styleable.HorizontalPeriodPickerView_periodMode, mode.ordinal());
		// This runs before the layout is inflated, so dateView is still null and setMode only
		// chooses the format and stores the period; the label is drawn after inflation.
		setMode(PeriodMode.values()[periodModeIndex]);

		a.recycle();

		RelativeLayout.inflate(getContext(), R.layout.horizontal_date_picker, this);
		prevButton = (TransparentImageButton) findViewById(R.id.btn_prev_day);
		nextButton = (TransparentImageButton) findViewById(R.id.btn_next_day);
		dateView = (TextView) findViewById(R.id.tv_date);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		setDateFormat(dateFormat);
		setPeriod(startMillis, endMillis);
	}

	public void setDateFormat(DateFormat dateFormat) {
		// The pattern depends only on mode: day mode uses the sessionPickerDate string, every
		// other mode the sessionPickerDateShort string.
		if (mode == PeriodMode.PERIOD_MODE_DAY) {
			this.dateFormat = new SimpleDateFormat(getContext().getString(R.string.sessionPickerDate), Locale.getDefault());
		}
		else {
			this.dateFormat = new SimpleDateFormat(getContext().getString(R.string.sessionPickerDateShort), Locale.getDefault());
		}

		if (dateView != null) {
			dateView.setText(getDisplayString());
		}
	}

	public void setMode(PeriodMode mode) {
		this.mode = mode;
		setDateFormat(dateFormat);
		setPeriod(startMillis, endMillis);
	}

	private String getDisplayString() {
		String result;

		if (mode == PeriodMode.PERIOD_MODE_DAY) {
			Date startDate = new Date(startMillis);
			result = dateFormat.format(startDate);
		}
		else {
			// The end bound is treated as exclusive: one day is taken off before display, so a
			// week starting on the 1st with its end on the 8th shows the 1st through the 7th.
			Calendar weekFinishCalendar = Calendar.getInstance();
			weekFinishCalendar.setTimeInMillis(endMillis);
			weekFinishCalendar.add(Calendar.DAY_OF_MONTH, -1);

			result = dateFormat.format(new Date(startMillis))
					+ " - "
					+ dateFormat.format(weekFinishCalendar.getTime());
		}
		return result.toUpperCase();
	}

	public void setPeriod(long startMillis, long endMillis) {
		this.startMillis = startMillis;
		this.endMillis = endMillis;

		// getDisplayString formats with dateFormat, so the label waits until a format exists.
		if (dateView != null && dateFormat != null) {
			dateView.setText(getDisplayString());
		}
	}

	public PeriodMode getMode() {
		return mode;
	}

	public Date getEndDate() {
		// Each getter builds a new Date from the stored milliseconds.
		return new Date(endMillis);
	}
	public Date getStartDate() {
		return new Date(startMillis);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Both bounds move by the same calendar unit; in month mode a start of February 1 and end
		// of March 1 become January 1 and February 1 on a back tap.
		Calendar weekBegin = Calendar.getInstance();
		Calendar weekEnd = Calendar.getInstance();
		weekBegin.setTimeInMillis(startMillis);
		weekEnd.setTimeInMillis(endMillis);

		switch (id) {
			case R.id.btn_prev_day: {
				switch (mode) {
					case PERIOD_MODE_DAY: {
						weekBegin.add(Calendar.DAY_OF_MONTH, -1);
						weekEnd.add(Calendar.DAY_OF_MONTH, -1);
					} break;

					case PERIOD_MODE_WEEK: {
						weekBegin.add(Calendar.WEEK_OF_YEAR, -1);
						weekEnd.add(Calendar.WEEK_OF_YEAR, -1);
					} break;

					case PERIOD_MODE_MONTH: {
						weekBegin.add(Calendar.MONTH, -1);
						weekEnd.add(Calendar.MONTH, -1);
					} break;

					case PERIOD_MODE_YEAR: {
						weekBegin.add(Calendar.YEAR, -1);
						weekEnd.add(Calendar.YEAR, -1);
					} break;
				}

				// The view is updated before the listener is called, so a listener reading
				// getStartDate or getEndDate sees the new bounds.
				setPeriod(weekBegin.getTimeInMillis(), weekEnd.getTimeInMillis());

				if (periodChangeListener == null) {
					return;
				}
				periodChangeListener.onRange(weekBegin.getTimeInMillis(), weekEnd.getTimeInMillis());
			} break;

			case R.id.btn_next_day: {
				switch (mode) {
					case PERIOD_MODE_DAY: {
						weekBegin.add(Calendar.DAY_OF_MONTH, 1);
						weekEnd.add(Calendar.DAY_OF_MONTH, 1);
					} break;

					case PERIOD_MODE_WEEK: {
						weekBegin.add(Calendar.WEEK_OF_YEAR, 1);
						weekEnd.add(Calendar.WEEK_OF_YEAR, 1);
					} break;

					case PERIOD_MODE_MONTH: {
						weekBegin.add(Calendar.MONTH, 1);
						weekEnd.add(Calendar.MONTH, 1);
					} break;

					case PERIOD_MODE_YEAR: {
						weekBegin.add(Calendar.YEAR, 1);
						weekEnd.add(Calendar.YEAR, 1);
					} break;
				}

				setPeriod(weekBegin.getTimeInMillis(), weekEnd.getTimeInMillis());

				if (periodChangeListener == null) {
					return;
				}
				periodChangeListener.onRange(weekBegin.getTimeInMillis(), weekEnd.getTimeInMillis());
			} break;
		}
	}

	public void setOnPeriodChangedListener(RangeCallback rangeCallback) {
		periodChangeListener = rangeCallback;
	}
}
