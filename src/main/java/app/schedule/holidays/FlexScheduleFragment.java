/*
 * Shows a scrollable month calendar of a master's working hours and days off, and keeps the cell
 * labels in step with loaded slot data. Scrolling starts per-month loads through slotStore, and
 * SlotsRefreshTask applies each result on the view's thread. A tap opens EditFlexScheduleActivity
 * and a long press opens ScheduleActionMenu; results come back through onActivityResult, and date
 * refreshes arrive as DateHolder events while the fragment is registered on the EventBus between
 * onAttach and onDetach. Both slotStore and the day-off data live in the hosting HolidaysActivity,
 * so the fragment needs that activity as its host.
 */
package app.schedule.holidays;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.leeloostore.R;
import com.squareup.timessquare.CalendarPickerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.connection.OnlineAwareFragment;
import app.api.callbacks.ImagePicker;
import app.schedule.DateHolder;
import app.availability.DayoffCalendar;
import app.util.AppUtils;
import app.util.LocaleHelper;

import com.squareup.timessquare.MonthCellDescriptor;
import com.squareup.timessquare.MonthDescriptor;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.screens.schedule.EditFlexScheduleActivity;
import ru.dalvetix.screens.schedule.HolidaysActivity;

public class FlexScheduleFragment extends OnlineAwareFragment {
    /**
     * Requires f to be attached to a HolidaysActivity. Any other host fails the cast with
     * ClassCastException, and a detached fragment throws NullPointerException when viewModel is
     * read.
     */
    public static DayoffCalendar slotCacheOf(FlexScheduleFragment f) {
        return ((HolidaysActivity) f.getActivity()).viewModel;
    }

    public CalendarPickerView calendarView;
    /**
     * Slot cache shared with the host, taken from the host's presenter in onCreateView. Its
     * slotsByDate map holds each day's list of slot numbers and is written directly by
     * onActivityResult and onEventMainThread.
     */
    public DaySlotsCache slotStore;
    /**
     * Created in onCreateView. It sees every onActivityResult call before the fragment's own
     * handling.
     */
    public ScheduleActionMenu scheduleMenu;

    /**
     * Relabels every cell of every month in place. Cells with isCurrentMonth false, and highlighted dates,
     * always show day off. Dates held in slotStore use their cached slots, and other dates use
     * ImagePicker's slots.
     */
    public void updateCellLabels() {
        // Returns early when detached, because getString and the host cast below both need an
        // activity.
        if (getActivity() == null) {
            return;
        }
        Calendar cellDate = Calendar.getInstance();
        Set<Date> highlightedDates = ((HolidaysActivity) getActivity()).viewModel.getHighlightedDates();
        for (List<List<MonthCellDescriptor>> wk: calendarView.getRawCells()) {
            for (List<MonthCellDescriptor> row : wk) {
                for (MonthCellDescriptor item: row) {
                    cellDate.setTime(item.date);
                    // Cell dates are cut to start of day before lookup, so the slotStore and
                    // highlightedDates lookups match only keys stored at midnight.
                    cellDate = AppUtils.startOfDay(cellDate);

                    String itemLabel = null;
                    Date day = cellDate.getTime();
                    if (item.isCurrentMonth) {
                        // date from cache
                        if (slotStore.hasSlots(day) && slotStore.getSlots(day) != null) {
                            if (!highlightedDates.contains(day) &&!slotStore.getSlots(day).isEmpty()) {
                                // Cached slots use the inclusive formatter, while the not-loaded
                                // branch below uses formatSlotRange.
                                itemLabel = ScheduleSlots.formatSlotRangeInclusive(getActivity(), slotStore.getSlots(day));
                            } else {
                                itemLabel = getString(R.string.day_off);
                            }
                        } else {
                            // date not loaded
                            ArrayList<Integer> freeSlots = ImagePicker.loadSlotMap(null, day, day).get(day);
                            if (highlightedDates.contains(day) || freeSlots.isEmpty()) {
                                itemLabel = getString(R.string.day_off);
                            } else {
                                itemLabel = ScheduleSlots.formatSlotRange(getActivity(), freeSlots);
                            }
                        }
                    } else {
                        itemLabel = getString(R.string.day_off);
                    }
                    item.label = itemLabel;

                }
            }
        }
        // A single notifyDataSetChanged after all labels are set redraws the whole calendar.
        calendarView.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The menu receives every result first, including cancelled ones, and filters RESULT_OK
        // itself.
        scheduleMenu.onEditResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch(requestCode) {
            case 9474:
                // FlexScheduleResultCallback sends min and max slots, and the range is stored.
                // DateResultCallback sends only the date, which lands in the else branch and
                // removes that date from the cache.
                if (data.hasExtra("EditFlexScheduleActivity.EXTRA_MIN_SLOT")) {
                    ArrayList<Integer> slots = new ArrayList<>();
                    int minSlot = data.getIntExtra("EditFlexScheduleActivity.EXTRA_MIN_SLOT", 0);
                    int maxSlot = data.getIntExtra("EditFlexScheduleActivity.EXTRA_MAX_SLOT", 0);
                    int timeSlot = minSlot;
                    // Max is exclusive. For example, min 18 and max 22 store slots 18, 19, 20 and
                    // 21, and a max at or below min stores an empty list.
                    while (timeSlot < maxSlot) {
                        slots.add(timeSlot);
                        timeSlot++;
                    }
                    // The key is the exact Date built from the millis extra, which defaults to
                    // epoch 0 when the extra is absent. It is not normalised to start of day here.
                    slotStore.slotsByDate.put(new Date(data.getLongExtra("EditFlexScheduleActivity.EXTRA_DATE_TO_EDIT", 0)), slots);
                } else {
                    slotStore.slotsByDate.remove(new Date(data.getLongExtra("EditFlexScheduleActivity.EXTRA_DATE_TO_EDIT", 0)));
                }
                // Every month is relabelled after the cache change, not only the edited date.
                updateCellLabels();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here pairs with the unregister in onDetach, so onEventMainThread receives
        // events only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flex_schedule, container, false);
        calendarView = (CalendarPickerView) view.findViewById(R.id.calendar);

        // The cast requires the host to be a HolidaysActivity by the time the view is created.
        slotStore = ((HolidaysActivity)getActivity()).presenter;

        // The calendar spans from six months before now to one year after now.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -6);

        calendarView.init(lastMonth.getTime(), nextYear.getTime(), LocaleHelper.instance.getLocale()).inMode(CalendarPickerView.SelectionMode.SINGLE);
        calendarView.scrollToToday();
        // Past dates stay enabled, and the filter below accepts every date.
        calendarView.setDisablePast(false);
        calendarView.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
            @Override public boolean isDateSelectable(Date date) {
                return true;
            }
        });
        calendarView.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override public void onInvalidDateSelected(Date date) {
            }
        });
        // Selection and unselection both route to onDateSelected, which acts only when selected is
        // true.
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override public void onDateSelected(Date date) {
                // starts edit activity
                FlexScheduleFragment.this.onDateSelected(date, true);
            }
            @Override public void onDateUnselected(Date date) {
                FlexScheduleFragment.this.onDateSelected(date, false);
            }
        });
        calendarView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each visible list row is cast to a MonthDescriptor. Only months that slotStore
                // reports as not loaded are collected, indexed from firstVisibleItem.
                ArrayList<MonthDescriptor> datesToLoad = new ArrayList<>(visibleItemCount);
                for (int k = 0; k < visibleItemCount; k++) {
                    if (!slotStore.isLoaded((MonthDescriptor)calendarView.getItemAtPosition(firstVisibleItem + k))) {
                        datesToLoad.add((MonthDescriptor)calendarView.getItemAtPosition(firstVisibleItem + k));
                    }
                }
                if (!datesToLoad.isEmpty()) {
                    // The whole batch of unloaded months goes to the host's DayoffCalendar first,
                    // and slots are then requested month by month.
                    FlexScheduleFragment.slotCacheOf(FlexScheduleFragment.this).addBookedDays(datesToLoad);

                    for (final MonthDescriptor item: datesToLoad) {
                        Calendar rangeStart = null;
                        Calendar rangeEnd = null;
                        rangeStart = Calendar.getInstance();
                        rangeEnd = Calendar.getInstance();
                        rangeStart.setTime(item.date);
                        rangeStart = AppUtils.startOfDay(rangeStart);
                        rangeStart.add(Calendar.DAY_OF_YEAR, 1);
                        rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());
                        rangeEnd.add(Calendar.MONTH, 1);
                        rangeEnd.add(Calendar.DAY_OF_YEAR, -1);

                        // The listener hands the loaded map to SlotsRefreshTask through
                        // calendarView.post, so relabelling runs on the view's thread and covers
                        // only that item's month.
                        slotStore.loadSlots(item, new DaySlotsCache.SlotsListener() {
                            @Override
                            public void onSlotsLoaded(TreeMap<Date, ArrayList<Integer>> slotsMap) {
                                calendarView.post(new SlotsRefreshTask(FlexScheduleFragment.this, item, slotsMap));
                            }
                        });
                    }
                }
            }
        });

        // The menu is created here, before the long-click listener that uses it is set.
        scheduleMenu = new ScheduleActionMenu(this);

        calendarView.setOnDateLongClickListener(new CalendarPickerView.OnDateLongClickListener() {
            @Override public void onDateLongClick(Date date) {
                // A long press loads the schedule and day-offs for the current employee.
                // loadDayData returns at once when that employee is null.
                scheduleMenu.loadDayData(date, GlobalData.getInstance().getCurrentEmployee());
            }
        });

        return view;
    }

    /**
     * Refreshes one date after a day-off or slot change. It first fills slotStore for event.date,
     * then the listener fetches that date's holidays, updates the host's DayoffCalendar and
     * redraws the labels.
     */
    public void onEventMainThread(final DateHolder event) {
        final SlotsCallback listener = new SlotsCallback() {
            @Override
            public void onSlotsLoaded(TreeMap<Date, ArrayList<Integer>> slotsMap) {
                // The listener ignores slotsMap. It requests holidays for event.date alone,
                // passing the same formatted date as both start and end.
                final String dateText = AppUtils.formatDate(event.date);
                RequestManager.getInstance().getHolidays(dateText, dateText, new Callback() {
                    @Override
                    public void success(Object result, Response response) {
                        Dayoffs newDays = (Dayoffs) result;
                        // The response can arrive after detach, so the activity is checked before
                        // slotCacheOf performs the host cast.
                        if (getActivity() == null) {
                            return;
                        }
                        // The response's isDayoff result for the date is passed to the host's
                        // DayoffCalendar, and all labels are then redrawn.
                        slotCacheOf(FlexScheduleFragment.this).onDateSelected(event.date, newDays.isDayoff(event.date));
                        updateCellLabels();
                    }

                    @Override
                    public void failure(RetrofitError error) {}

                });
            }
        };
        // When the connection reports usable, slots come from SalonUtils' local store. Otherwise
        // they come from RequestManager, through a CachingSlotsLoadCallback that receives
        // slotStore and the listener.
        if (ConnectionManager.instance.isUsable()) {
            TreeMap<Date, ArrayList<Integer>> slots = new TreeMap<>();
            List<ScheduleSlots> cachedSlots = SalonUtils.getScheduleSlots(event.date, event.date);
            for (ScheduleSlots it: cachedSlots) {
                // Each stored ScheduleSlots overwrites slotStore's entry for its day with its
                // work_slots.
                slotStore.slotsByDate.put(it.day, it.work_slots);
            }
            listener.onSlotsLoaded(slots);
        } else {
            RequestManager.getInstance().getSchedule(event.date, event.date, false, new CachingSlotsLoadCallback(slotStore, listener));
        }
        listener.onSlotsLoaded(new TreeMap<Date, ArrayList<Integer>>());
    }

    public void onDateSelected(final Date date, boolean selected) {
        if (selected) {
            // start edit activity
            if (isOffline()) {
                // This request code is the one that onActivityResult matches to store or remove
                // the edited date's slots.
                EditFlexScheduleActivity.startEdit(FlexScheduleFragment.this, date, 9474);
            } else {
                AppUtils.showToast(getActivity(), R.string.available_online_only);
            }
            // The selection is cleared after every tap, so the SINGLE-mode picker never keeps a
            // selected date.
            calendarView.clearSelectedDates();
        }
    }

    @Override
    public String getScreenName() {
        return "FlexScheduleFragment";
    }

    @Override
    public void onDetach() {
        // Unregistering before super.onDetach ends event delivery while the fragment still has its
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
