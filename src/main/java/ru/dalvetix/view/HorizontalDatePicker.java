/*
 * Shows one day between previous and next buttons and lets the user move by single days or tap the
 * date. An arrow click shifts the stored date by one day through updateDate and reports the new
 * year, zero-based month and day to the date-change listener. A tap on the date uses the saved
 * employee selection and the logged-in master to decide whether to load a day directly or pass the
 * masters to the click listener. dateFormat controls the displayed text and is built from a string
 * resource when none is given.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.master.EmployeeSelectionHelper;
import app.client.ui.DayDateClickListener;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class HorizontalDatePicker extends RelativeLayout implements View.OnClickListener {
    public TextView dateView;
    public TransparentImageButton prevDayButton, nextDayButton;
    public Date date;
    public DateFormat dateFormat;
    /**
     * Called with a null CalendarView, because no calendar widget is involved.
     */
    public CalendarView.OnDateChangeListener dateChangeListener;
    public OnDateClickListener dateClickListener;

    public HorizontalDatePicker(Context context) {
        super(context);
        initViews();
    }

    public HorizontalDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HorizontalDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public final void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.horizontal_date_picker, this);

        prevDayButton = (TransparentImageButton)findViewById(R.id.btn_prev_day);
        nextDayButton = (TransparentImageButton)findViewById(R.id.btn_next_day);
        dateView = (TextView)findViewById(R.id.tv_date);

        // At construction dateFormat is null, so a format is built from R.string.sessionPickerDate
        // and the default locale. date is cleared before setDate so that updateDate cannot take
        // its equal-date early return; since date is null, the picker starts on the current time.
        setDateFormat(dateFormat);
        Date date = this.date;
        this.date = null;
        setDate(date);

        prevDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        dateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing without a listener, and the listener must be a
                // app.client.ui.DayDateClickListener.
                OnDateClickListener dateClickListener = HorizontalDatePicker.this.dateClickListener;
                if (dateClickListener == null) {
                    return;
                }

                // The date is captured at tap time, so the deferred callback below uses the day
                // that was shown when tapped, even if the picker moves on.
                Date currDate = HorizontalDatePicker.this.date;
                // A listener of any other type throws ClassCastException here.
                DayDateClickListener clientDateClickListener = (DayDateClickListener) dateClickListener;

                ArrayList<Master> selectedMasters = EmployeeSelectionHelper.loadSelectedMasters(clientDateClickListener.fragment.getActivity(), true);

                // With no selection, the logged-in master's day loads. A single selection that is
                // the logged-in master loads that master. Two or more selections starting with the
                // logged-in master do nothing. If the first selection is anyone else,
                // onDateClicked runs behind the "can_be_employer" permission.
                if (selectedMasters.isEmpty() || selectedMasters.get(0).id == GlobalData.getInstance().getMaster().id) {
                    if (selectedMasters.isEmpty() || selectedMasters.size() >= 2) {
                        if (!selectedMasters.isEmpty())
                            return;

                        clientDateClickListener.fragment.activityResultHandler.loadDayData(currDate, GlobalData.getInstance().getMaster());
                        return;
                    }

                    clientDateClickListener.fragment.activityResultHandler.loadDayData(currDate, selectedMasters.get(0));
                    return;
                }

                clientDateClickListener.fragment.runIfSubscribed("can_be_employer", () -> clientDateClickListener.onDateClicked(selectedMasters, currDate));
            }
        });
    }

    public Date getDate() {
        return date;
    }

    /**
     * A null date means now. A date equal to the current one, to the millisecond as Date.equals
     * compares, returns without redrawing. The text is the format output as is, without the
     * upper-casing that setDateFormat applies, and no listener is notified.
     */
    public void updateDate(Date date) {
        if (date == null) {
            date = Calendar.getInstance().getTime();
        }
        Date oldDate = this.date;
        if (oldDate != null && oldDate.equals(date)) {
            return;
        }
        this.date = date;
        TextView dateView = this.dateView;
        if (dateView != null) {
            DateFormat dateFormat = this.dateFormat;
            if (dateFormat != null) {
                dateView.setText(dateFormat.format(date));
            }
        }
    }

    /**
     * Only the two day buttons react, and only once a date is set. Calendar.add rolls across
     * months and years: from 1 March the previous-day button lands on the last day of February and
     * reports month 1, because Calendar months count from 0.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        CalendarView.OnDateChangeListener dateChangeListener;
        if (id != R.id.btn_next_day) {
            if (id == R.id.btn_prev_day && this.date != null) {
                Calendar previousDay = Calendar.getInstance();
                previousDay.setTime(this.date);
                previousDay.add(Calendar.DAY_OF_MONTH, -1);
                updateDate(previousDay.getTime());
                dateChangeListener = this.dateChangeListener;
                if (dateChangeListener != null) {
                    dateChangeListener.onSelectedDayChange(null, previousDay.get(Calendar.YEAR), previousDay.get(Calendar.MONTH), previousDay.get(Calendar.DAY_OF_MONTH));
                }
            }
        }
        else if (this.date != null) {
            Calendar nextDay = Calendar.getInstance();
            nextDay.setTime(this.date);
            nextDay.add(Calendar.DAY_OF_MONTH, 1);
            updateDate(nextDay.getTime());
            dateChangeListener = this.dateChangeListener;
            if (dateChangeListener != null) {
                dateChangeListener.onSelectedDayChange(null, nextDay.get(Calendar.YEAR), nextDay.get(Calendar.MONTH), nextDay.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    public void setDate(Date date) {
        updateDate(date);
    }

    /**
     * A null format falls back to the resource pattern in the default locale. The text is redrawn
     * only when the date view exists and a date is set, and on this path it is upper-cased.
     */
    public void setDateFormat(DateFormat dateFormat) {
        DateFormat localDateFormat = dateFormat;
        if (dateFormat == null) {
            String format = getContext().getString(R.string.sessionPickerDate);

            Locale locale = Locale.getDefault();
            localDateFormat = new SimpleDateFormat(format, locale);
        }
        this.dateFormat = localDateFormat;
        TextView dateView = this.dateView;
        if (dateView != null) {
            Date date = this.date;
            if (date == null) {
                return;
            }
            String result = this.dateFormat.format(date);
            dateView.setText(result.toUpperCase());
        }
    }

    public void setOnDateChangedListener(CalendarView.OnDateChangeListener onDateChangeListener) {
        this.dateChangeListener = onDateChangeListener;
    }

    public void setOnDateClickListener(OnDateClickListener onDateClickListener) {
        this.dateClickListener = onDateClickListener;
    }

    public void setTextAlpha(float alpha) {
        TextView textView = this.dateView;
        if (textView != null) {
            textView.setAlpha(alpha);
        }
    }

    public interface OnDateClickListener {
        void onDateClicked(ArrayList masters, Date date);
    }
}
