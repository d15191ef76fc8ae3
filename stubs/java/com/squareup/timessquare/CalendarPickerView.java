// Stand-in for Times Square (fork; AAR only, not served as a jar): a scrolling list of month grids in which
// dates are tapped, selected, highlighted and long-pressed. Only the members this app uses.
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarPickerView extends ListView {

    /**
     * Times Square also has RANGE, where two taps select the dates between them; this stub has
     * only these two modes.
     */
    public enum SelectionMode {
        SINGLE, MULTIPLE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public interface OnInvalidDateSelectedListener {
        void onInvalidDateSelected(Date date);
    }

    public interface DateSelectableFilter {
        boolean isDateSelectable(Date date);
    }

    public interface OnDateLongClickListener {
        void onDateLongClick(Date date);
    }

    /** The month list adapter; callers redraw through it after changing cells in place. */
    public final MonthAdapter adapter = new MonthAdapter();

    private final List<MonthDescriptor> months = new ArrayList<>();
    private List<List<List<MonthCellDescriptor>>> cells;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private Calendar minCal;
    private Calendar maxCal;
    private Locale locale = Locale.getDefault();
    private boolean headerVisible = true;
    private boolean pastDisabled;

    private OnDateSelectedListener dateListener;
    private OnInvalidDateSelectedListener invalidDateListener = new DefaultOnInvalidDateSelectedListener();
    private DateSelectableFilter dateSelectableFilter;
    private OnDateLongClickListener dateLongClickListener;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(0);
        setBackgroundColor(Color.WHITE);
        setCacheColorHint(Color.WHITE);
    }

    /** Shows the months from minDate's month up to maxDate's month; maxDate itself is not selectable. */
    public FluentInitializer init(Date minDate, Date maxDate, Locale locale) {
        if (minDate == null || maxDate == null) {
            throw new IllegalArgumentException("minDate and maxDate must be non-null");
        }
        if (!minDate.before(maxDate)) {
            throw new IllegalArgumentException("minDate must be before maxDate");
        }
        this.locale = locale;
        this.selectionMode = SelectionMode.SINGLE;
        minCal = midnight(minDate);
        maxCal = midnight(maxDate);
        buildMonths();
        if (getAdapter() == null) {
            setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    /**
     * Times Square's initializer also has withSelectedDate and withHighlightedDates, which this
     * stub lacks, so a selection has to be made after init through selectDate.
     */
    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            clearSelectedDates();
            return this;
        }
    }

    private void buildMonths() {
        months.clear();
        cells = new ArrayList<>();
        SimpleDateFormat monthNameFormat = new SimpleDateFormat("LLLL yyyy", locale);
        Calendar monthCounter = Calendar.getInstance(locale);
        monthCounter.setTime(minCal.getTime());
        int lastMonthIndex = maxCal.get(Calendar.YEAR) * 12 + maxCal.get(Calendar.MONTH);
        while (monthCounter.get(Calendar.YEAR) * 12 + monthCounter.get(Calendar.MONTH) <= lastMonthIndex) {
            Date date = monthCounter.getTime();
            MonthDescriptor month = new MonthDescriptor(monthCounter.get(Calendar.MONTH),
                    monthCounter.get(Calendar.YEAR), date, monthNameFormat.format(date));
            months.add(month);
            cells.add(buildMonthCells(month));
            monthCounter.add(Calendar.MONTH, 1);
        }
    }

    private List<List<MonthCellDescriptor>> buildMonthCells(MonthDescriptor month) {
        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(month.getDate());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int offset = cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek();
        if (offset < 0) offset += 7;
        cal.add(Calendar.DATE, -offset);
        Calendar today = midnight(new Date());
        List<List<MonthCellDescriptor>> weeks = new ArrayList<>();
        while (weeks.isEmpty() || cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH)
                <= month.getYear() * 12 + month.getMonth()) {
            List<MonthCellDescriptor> week = new ArrayList<>(7);
            for (int day = 0; day < 7; day++) {
                Date date = cal.getTime();
                boolean currentMonth = cal.get(Calendar.MONTH) == month.getMonth();
                MonthCellDescriptor cell = new MonthCellDescriptor(date, currentMonth,
                        currentMonth && isSelectableDate(date), false, sameDay(date, today.getTime()), false,
                        cal.get(Calendar.DAY_OF_MONTH));
                week.add(cell);
                cal.add(Calendar.DATE, 1);
            }
            weeks.add(week);
        }
        return weeks;
    }

    /** The fork's raw access to the cells: months, then weeks, then days. Null before init. */
    public List<List<List<MonthCellDescriptor>>> getRawCells() {
        return cells;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener listener) {
        invalidDateListener = listener;
    }

    public void setDateSelectableFilter(DateSelectableFilter filter) {
        dateSelectableFilter = filter;
    }

    public void setOnDateLongClickListener(OnDateLongClickListener listener) {
        dateLongClickListener = listener;
    }

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        adapter.notifyDataSetChanged();
    }

    /** With true, days before today can't be selected. */
    public void setDisablePast(boolean disabled) {
        pastDisabled = disabled;
        if (cells != null) {
            for (List<List<MonthCellDescriptor>> month : cells) {
                for (List<MonthCellDescriptor> week : month) {
                    for (MonthCellDescriptor cell : week) {
                        cell.isSelectable = cell.isCurrentMonth && isSelectableDate(cell.date);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Selects the date (scrolling to its month); false when it is outside the range or not selectable. */
    public boolean selectDate(Date date) {
        // Times Square throws IllegalArgumentException when the date is null or outside minDate to
        // maxDate; this stub returns false in those cases instead.
        MonthCellDescriptor cell = findCell(date);
        if (cell == null || !isSelectableDate(cell.date)) {
            return false;
        }
        if (selectionMode == SelectionMode.SINGLE) {
            clearSelection();
        }
        cell.isSelected = true;
        scrollToDate(date);
        adapter.notifyDataSetChanged();
        return true;
    }

    /** Flips the selection of the date without telling the listener. */
    public void toggleSelection(Date date) {
        MonthCellDescriptor cell = findCell(date);
        if (cell == null) {
            return;
        }
        boolean select = !cell.isSelected;
        if (select && selectionMode == SelectionMode.SINGLE) {
            clearSelection();
        }
        cell.isSelected = select;
        adapter.notifyDataSetChanged();
    }

    public void clearSelectedDates() {
        clearSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * Times Square also offers highlightDates to mark dates; this stub has no such method.
     */
    public void clearHighlightedDates() {
        if (cells != null) {
            for (List<List<MonthCellDescriptor>> month : cells) {
                for (List<MonthCellDescriptor> week : month) {
                    for (MonthCellDescriptor cell : week) {
                        cell.isHighlighted = false;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void scrollToToday() {
        scrollToDate(new Date());
    }

    /** Scrolls the list to the month of the date; false when that month is not shown. */
    public boolean scrollToDate(Date date) {
        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(date);
        for (int i = 0; i < months.size(); i++) {
            MonthDescriptor month = months.get(i);
            if (month.getMonth() == cal.get(Calendar.MONTH) && month.getYear() == cal.get(Calendar.YEAR)) {
                // Posted, so the selection holds once the list has been laid out.
                final int index = i;
                post(() -> setSelection(index));
                return true;
            }
        }
        return false;
    }

    /**
     * Deselects without telling dateListener, whereas Times Square calls onDateUnselected for each
     * date it clears, so here a new tap in SINGLE mode or clearSelectedDates reports no
     * unselection.
     */
    private void clearSelection() {
        if (cells == null) return;
        for (List<List<MonthCellDescriptor>> month : cells) {
            for (List<MonthCellDescriptor> week : month) {
                for (MonthCellDescriptor cell : week) {
                    cell.isSelected = false;
                }
            }
        }
    }

    private MonthCellDescriptor findCell(Date date) {
        if (cells == null || date == null) return null;
        for (List<List<MonthCellDescriptor>> month : cells) {
            for (List<MonthCellDescriptor> week : month) {
                for (MonthCellDescriptor cell : week) {
                    if (cell.isCurrentMonth && sameDay(cell.date, date)) return cell;
                }
            }
        }
        return null;
    }

    private boolean isSelectableDate(Date date) {
        if (minCal == null || date.before(minCal.getTime()) || !date.before(maxCal.getTime())) {
            return false;
        }
        if (pastDisabled && date.before(midnight(new Date()).getTime())) {
            return false;
        }
        return dateSelectableFilter == null || dateSelectableFilter.isDateSelectable(date);
    }

    private void onCellClicked(MonthCellDescriptor cell) {
        Date date = cell.date;
        if (!isSelectableDate(date)) {
            if (invalidDateListener != null) invalidDateListener.onInvalidDateSelected(date);
            return;
        }
        boolean selected;
        if (selectionMode == SelectionMode.MULTIPLE && cell.isSelected) {
            cell.isSelected = false;
            selected = false;
        } else {
            if (selectionMode == SelectionMode.SINGLE) clearSelection();
            cell.isSelected = true;
            selected = true;
        }
        adapter.notifyDataSetChanged();
        if (dateListener != null) {
            if (selected) {
                dateListener.onDateSelected(date);
            } else {
                dateListener.onDateUnselected(date);
            }
        }
    }

    private static Calendar midnight(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private static boolean sameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** Shows a short notice that the date can't be chosen; subclasses may handle some dates themselves. */
    public class DefaultOnInvalidDateSelectedListener implements OnInvalidDateSelectedListener {
        @Override
        public void onInvalidDateSelected(Date date) {
            if (minCal == null) return;
            DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
            Date lastDay = new Date(maxCal.getTimeInMillis() - 1);
            String message = format.format(date) + ": " + format.format(minCal.getTime()) + " - " + format.format(lastDay);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView view = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(getContext());
            view.bind(months.get(position), cells.get(position));
            return view;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** One month: its title, the weekday names and up to six weeks of day cells. */
    private class MonthView extends LinearLayout {
        private final TextView title;
        private final List<LinearLayout> weekRows = new ArrayList<>();
        private final List<List<TextView>> dayViews = new ArrayList<>();

        MonthView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setPadding(dp(8), dp(8), dp(8), dp(8));
            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTextColor(0xFF333333);
            title.setPadding(0, dp(4), 0, dp(8));
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            LinearLayout header = new LinearLayout(context);
            String[] weekdays = new DateFormatSymbols(locale).getShortWeekdays();
            int firstDay = Calendar.getInstance(locale).getFirstDayOfWeek();
            for (int i = 0; i < 7; i++) {
                TextView name = new TextView(context);
                name.setGravity(Gravity.CENTER);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                name.setTextColor(0xFF777777);
                name.setText(weekdays[(firstDay - 1 + i) % 7 + 1]);
                header.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            for (int w = 0; w < 6; w++) {
                LinearLayout row = new LinearLayout(context);
                List<TextView> days = new ArrayList<>(7);
                for (int d = 0; d < 7; d++) {
                    TextView day = new TextView(context);
                    day.setGravity(Gravity.CENTER);
                    day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    day.setMinHeight(dp(44));
                    row.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                    days.add(day);
                }
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                weekRows.add(row);
                dayViews.add(days);
            }
        }

        void bind(MonthDescriptor month, List<List<MonthCellDescriptor>> weeks) {
            title.setText(month.getLabel());
            title.setVisibility(headerVisible ? VISIBLE : GONE);
            for (int w = 0; w < weekRows.size(); w++) {
                boolean shown = w < weeks.size();
                weekRows.get(w).setVisibility(shown ? VISIBLE : GONE);
                if (!shown) continue;
                for (int d = 0; d < 7; d++) {
                    bindCell(dayViews.get(w).get(d), weeks.get(w).get(d));
                }
            }
        }

        private void bindCell(TextView view, final MonthCellDescriptor cell) {
            String number = String.valueOf(cell.value);
            if (cell.label != null && cell.isCurrentMonth) {
                SpannableString text = new SpannableString(number + "\n" + cell.label);
                text.setSpan(new RelativeSizeSpan(0.7f), number.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(text);
            } else {
                view.setText(number);
            }
            int textColor;
            if (!cell.isCurrentMonth) {
                textColor = 0xFFCCCCCC;
            } else if (cell.isSelected) {
                textColor = Color.WHITE;
            } else if (!cell.isSelectable || !cell.active) {
                textColor = 0xFF999999;
            } else {
                textColor = 0xFF333333;
            }
            view.setTextColor(textColor);
            view.setTypeface(null, cell.isToday ? Typeface.BOLD : Typeface.NORMAL);
            if (cell.isCurrentMonth && cell.isSelected) {
                view.setBackgroundColor(0xFF3F8FD2);
            } else if (cell.isCurrentMonth && cell.isHighlighted) {
                view.setBackgroundColor(0xFFFFE0B2);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            view.setSelected(cell.isSelected);
            view.setEnabled(cell.isCurrentMonth);
            if (cell.isCurrentMonth) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCellClicked(cell);
                    }
                });
                view.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (dateLongClickListener == null) return false;
                        dateLongClickListener.onDateLongClick(cell.date);
                        return true;
                    }
                });
            } else {
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setClickable(false);
                view.setLongClickable(false);
            }
        }
    }
}
