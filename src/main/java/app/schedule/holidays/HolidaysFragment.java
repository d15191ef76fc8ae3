/*
 * Shows a multi-select calendar in which the selected dates are holidays. Selecting or unselecting
 * a date calls the server to create or delete that holiday, and a failed call reverts the
 * selection. Days that the employee's weekly work slots mark as non-working are selectable only
 * when the DaySlotsCache on the host HolidaysActivity holds non-empty slots for them. Scrolling
 * loads slots for each visible month and recomputes which cells are selectable. DateHolder events
 * on the EventBus re-fetch one day's holiday status and rebuild the selection from the
 * DayoffsPicker kept on the activity.
 */
package app.schedule.holidays;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.leeloostore.R;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthCellDescriptor;
import com.squareup.timessquare.MonthDescriptor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import app.api.callbacks.RequestManager;
import app.availability.DayoffsPicker;
import app.availability.DayoffsStore;
import app.client.ui.BaseFragment;
import app.util.ApiDateConverter;
import app.util.AppUtils;
import app.util.LocaleHelper;
import app.util.option.Predicate;
import app.schedule.DateHolder;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.schedule.HolidaysActivity;

public class HolidaysFragment extends BaseFragment {

    public CalendarPickerView calendarView;

    public ScheduleActionMenu actionMenu;

    @Override
    public String getScreenName() {
        return "HolidaysFragment";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so events reach the fragment only while it
        // is attached.
        EventBus.getDefault().register(this);
    }

    public DayoffsPicker holidayState;

    /**
     * Returns null when detached; the host activity must be a HolidaysActivity, or the cast
     * throws.
     */
    private DaySlotsCache getSlotsCache() {
        if (isAdded() && getActivity() != null) {
            return ((HolidaysActivity) getActivity()).presenter;
        }
        return null;
    }

    /**
     * The first non-null picker found on the activity is kept in holidayState and reused
     * afterwards; it stays null until the fragment is attached.
     */
    public final DayoffsPicker getHolidayState() {
        if (holidayState == null) {
            if (isAdded() && getActivity() != null) {
                holidayState = ((HolidaysActivity) getActivity()).viewModel;
            }
        }
        return holidayState;
    }

    /**
     * Returns true when there is no holiday state yet, or when the first slot of the date's
     * weekday has end 0. It returns false when workSlots is null or the end is nonzero. Example:
     * with state present and a weekday whose first slot ends at a nonzero value, the result is
     * false.
     */
    public static boolean isHolidayDay(HolidaysFragment instance, Date date) {
        boolean isHolidayDay = true;
        if (instance.getHolidayState() != null) {
            // a day whose work slots end at zero counts as a holiday
            WorkSlots workSlots = GlobalData.getInstance().getCurrentEmployee().workSlots;
            if (workSlots != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and selects the
                // weekday's entry.
                if (workSlots.getDayFirst(calendar.get(Calendar.DAY_OF_WEEK)).end == 0) {
                    return isHolidayDay;
                }
            }
            isHolidayDay = false;
        }
        return isHolidayDay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_holidays, container, false);
        calendarView = (CalendarPickerView) view.findViewById(R.id.calendar);

        ((HolidaysActivity) getActivity()).viewModel = new DayoffsPicker(getActivity(), calendarView);

        // The visible range runs from six months back to one year ahead of now.
        final Calendar yearLater = Calendar.getInstance();
        yearLater.add(Calendar.YEAR, 1);
        final Calendar monthBefore = Calendar.getInstance();
        monthBefore.add(Calendar.MONTH, -6);
        calendarView.init(monthBefore.getTime(), yearLater.getTime(), LocaleHelper.instance.getLocale())
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE);
        // Starts with no highlighted dates; the selection is applied later from the picker's
        // highlighted dates.
        calendarView.clearHighlightedDates();

        calendarView.setHeaderVisible(false);

        // Working days are always selectable. Non-working days need a non-empty cached slot list,
        // so they stay disabled until slots for their month arrive.
        final CalendarPickerView.DateSelectableFilter filter = new CalendarPickerView.DateSelectableFilter() {
            @Override
            public boolean isDateSelectable(Date date) {
                if (getActivity() != null && isAdded() && isHolidayDay(HolidaysFragment.this, date)) {
                    // allow days with slots to be available only
                    DaySlotsCache cache = getSlotsCache();
                    return cache.hasSlots(date) && cache.getSlots(date) != null && !cache.getSlots(date).isEmpty();
                }
                return true;
            }
        };
        calendarView.setDateSelectableFilter(filter);
        // Taps on dates the filter rejects are ignored silently.
        calendarView.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override
            public void onInvalidDateSelected(Date date) {
            }
        });

        // Both callbacks go through onDateSelected, which tells create and delete apart by the
        // flag.
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Date date) {
                HolidaysFragment.this.onDateSelected(date, true);
            }

            @Override
            public void onDateUnselected(Date date) {
                HolidaysFragment.this.onDateSelected(date, false);
            }
        });

        calendarView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each visible adapter item is treated as a MonthDescriptor, one per calendar
                // month.
                ArrayList<MonthDescriptor> monthsVisible = new ArrayList<>(visibleItemCount);
                int itemPos = firstVisibleItem;
                for (int i = 0; i < visibleItemCount; i++) {
                    monthsVisible.add((MonthDescriptor) calendarView.getItemAtPosition(itemPos++));
                }
                if (!monthsVisible.isEmpty()) {
                    getHolidayState().addBookedDays(monthsVisible);
                }

                // Only months that are neither loaded nor pending get a loadSlots call.
                List<MonthDescriptor> monthsToLoad = AppUtils.filter(monthsVisible, new Predicate<MonthDescriptor>() {
                    @Override
                    public boolean apply(MonthDescriptor item) {
                        return !getSlotsCache().isLoaded(item);
                    }
                });

                for (MonthDescriptor month : monthsToLoad) {
                    // This listener can fire twice for one month, once with local data and once
                    // after the server answers, or once when the month is already cached.
                    getSlotsCache().loadSlots(month, new DaySlotsCache.SlotsListener() {
                        @Override
                        public void onSlotsLoaded(TreeMap<Date, ArrayList<Integer>> slots) {
                            // Every current-month cell in every month is re-evaluated, not only
                            // the month that just loaded, because the shared cache may have
                            // changed any day.
                            for (List<List<MonthCellDescriptor>> monthCells : calendarView.getRawCells()) {
                                for (List<MonthCellDescriptor> weekCells : monthCells) {
                                    for (MonthCellDescriptor dayCell : weekCells) {
                                        // Padding cells from neighbouring months keep their
                                        // previous selectability.
                                        if (dayCell.isCurrentMonth) {
                                            dayCell.isSelectable = filter.isDateSelectable(new ApiDateConverter(dayCell.date).toDate());
                                        }
                                    }
                                }
                            }
                            // The adapter must be notified, or the changed isSelectable flags
                            // won't be redrawn.
                            calendarView.adapter.notifyDataSetChanged();
                        }
                    });

                }

            }
        });

        // Initial pass before any slots load: non-working days start unselectable unless the cache
        // already holds slots for them.
        for (List<List<MonthCellDescriptor>> monthCells : calendarView.getRawCells()) {
            for (List<MonthCellDescriptor> weekCells : monthCells) {
                for (MonthCellDescriptor dayCell : weekCells) {
                    if (dayCell.isCurrentMonth) {
                        dayCell.isSelectable = filter.isDateSelectable(new ApiDateConverter(dayCell.date).toDate());
                    }
                }
            }
        }
        actionMenu = new ScheduleActionMenu(this);
        calendarView.setOnDateLongClickListener(new CalendarPickerView.OnDateLongClickListener() {
            @Override
            public void onDateLongClick(Date date) {
                // A long press loads that day's data for the current employee through the action
                // menu.
                actionMenu.loadDayData(date, GlobalData.getInstance().getCurrentEmployee());
            }
        });
        return view;
    }

    @Override
    public void onStop() {
        // Any pending day-off changes in the picker's store are saved when the fragment stops.
        DayoffsStore store = getHolidayState().slotsClient;
        if (store != null) {
            store.save();
        }
        super.onStop();
    }

    /**
     * The local picker is updated only after the server confirms. On failure, toggling the
     * calendar cell restores its previous state.
     */
    public void onDateSelected(final Date date, final boolean selected) {
        if (date == null) {
            return;
        }
        ApiDateConverter dateConverter = new ApiDateConverter(date);
        Callback dayOffChangeCallback = new Callback<String>() {
            @Override
            public void success(String value, Response response) {
                if (getActivity() != null && getHolidayState() != null) {
                    getHolidayState().onDateSelected(date, selected);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    calendarView.toggleSelection(date);
                }
            }
        };

        if (selected) {
            // The holiday is sent as the converter's formatted date string.
            RequestManager.getInstance().createHoliday(dateConverter.formatted, dayOffChangeCallback);
        } else {
            RequestManager.getInstance().deleteHoliday(dateConverter.formatted, dayOffChangeCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All activity results go to the action menu, which checks the request code itself.
        actionMenu.onEditResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread for each posted
     * DateHolder.
     */
    public void onEventMainThread(DateHolder dateHolder) {
        final String dateText = AppUtils.formatDate(dateHolder.date);
        // Using the same date as start and end fetches the holiday status of just that day.
        RequestManager.getInstance().getHolidays(dateText, dateText, new Callback<Dayoffs>() {
            @Override
            public void success(Dayoffs dayoffs, Response response) {
                if (getActivity() != null) {
                    // All selections are cleared and re-applied from the picker's highlighted
                    // dates, so the calendar matches the picker after this day changes.
                    calendarView.clearSelectedDates();
                    DayoffsPicker manager = getHolidayState();
                    manager.onDateSelected(dateHolder.date, dayoffs.isDayoff(dateHolder.date));
                    for (Date highlightedDate : manager.getHighlightedDates()) {
                        calendarView.selectDate(highlightedDate);
                    }
                    calendarView.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
