package app.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.leeloostore.R;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthDescriptor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.availability.AvailableDaysCalendar;
import app.availability.SlotLoader;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.SessionActivity;

/**
 * Month tab of the calendar (and the picker of MonthActivity). A tap on a day broadcasts
 * "evtdchngd" with the day, so the host switches to that day. A long tap starts a new visit on
 * that day (DateSelectListener, resultHandler).
 */
public class CalendarMonthFragment extends BaseFragment {

    public CalendarPickerView calendarView;
    /**
     * Shades days by availability and day-offs; masters only.
     */
    public AvailableDaysCalendar availableDays;
    public ResultHandler resultHandler = new ResultHandler() {
        @Override
        public void onDateSelected(Date date, Master master) {
            if (getActivity() == null) {
                return;
            }
            GlobalData.getInstance().setCurrentEmployee(master);
            Intent intent = new Intent(getActivity(), SessionActivity.class);
            intent.putExtra("new", true);
            intent.putExtra("date", date.getTime());
            startActivity(intent);
        }
    };

    public interface ResultHandler {
        void onDateSelected(Date date, Master master);
    }

    public interface DayClickHandler {
        void onDayClick(Date date);
    }

    /**
     * The month fragment as the owner of a SlotLoader.
     */
    public static class DayBinder implements SlotLoader.SlotsOwner {
        public final CalendarMonthFragment fragment;

        public DayBinder(CalendarMonthFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * The month fragment as the owner of AvailableDaysCalendar: taps on day-offs come here.
     */
    public static class DayClickBinder implements AvailableDaysCalendar.AvailableDaysOwner {
        public final DayClickHandler dayClickHandler;

        public DayClickBinder(DayClickHandler dayClickHandler) {
            this.dayClickHandler = dayClickHandler;
        }
    }

    @Override
    public String getScreenName() {
        return "CalendarMonthFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_month, container, false);
        calendarView = (CalendarPickerView) view.findViewById(R.id.calendar_month_view);

        boolean disablePast = getArguments() != null && getArguments().getBoolean("disable_past");
        // A year back (unless the past is disabled) and a year ahead.
        Calendar from = Calendar.getInstance();
        if (!disablePast) {
            from.add(Calendar.YEAR, -1);
        }
        Calendar to = Calendar.getInstance();
        to.add(Calendar.YEAR, 1);
        calendarView.init(from.getTime(), to.getTime(), Locale.getDefault()).inMode(CalendarPickerView.SelectionMode.SINGLE);
        calendarView.setDisablePast(disablePast);

        if (SalonApp.instance.isMaster()) {
            availableDays = new AvailableDaysCalendar(getActivity(), calendarView);
            // A day-off is opened like any other day.
            availableDays.listener = new DayClickBinder(date -> showDay(date));
        }

        Date selected = GlobalData.getInstance().getCalendar().getTime();
        calendarView.scrollToDate(selected);
        setupCalendarListeners();
        // Refreshes the cells once the selected month has scrolled into view.
        calendarView.setOnScrollListener(new MonthScrollListener(this, selected));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (calendarView != null) {
            refreshCalendar();
        }
    }

    public void setupCalendarListeners() {
        // MonthScrollListener calls this once the selected month is in view; dropping it then keeps
        // its refresh (a relayout, so another onScroll) from repeating without end.
        calendarView.setOnScrollListener(null);
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                showDay(date);
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
        calendarView.setOnDateLongClickListener(new DateSelectListener(this));
    }

    /**
     * Requests the day-offs of the visible months and redraws the cells.
     */
    public void refreshCalendar() {
        if (availableDays != null) {
            ArrayList<MonthDescriptor> months = new ArrayList<>();
            int first = calendarView.getFirstVisiblePosition();
            int last = Math.max(first, calendarView.getLastVisiblePosition());
            for (int i = first; i <= last && i < calendarView.adapter.getCount(); i++) {
                months.add((MonthDescriptor) calendarView.getItemAtPosition(i));
            }
            availableDays.addBookedDays(months);
            availableDays.refreshCells();
        } else {
            calendarView.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Day, month and year go out in Calendar's numbering; the calendar screen and MonthActivity
     * listen for it.
     */
    public final void showDay(Date date) {
        if (getActivity() == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Intent intent = new Intent("evtdchngd");
        intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
        intent.putExtra("month", calendar.get(Calendar.MONTH));
        intent.putExtra("year", calendar.get(Calendar.YEAR));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
