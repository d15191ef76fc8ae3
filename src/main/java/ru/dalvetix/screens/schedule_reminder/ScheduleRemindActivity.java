/*
 * Shows a three-column reminder screen for today, tomorrow and the day after, each column a
 * time-slot list under a date and short weekday header. onCreate marks all three adapters as
 * loading and requests the master's public slots. A successful reply goes to
 * ReminderSlotsCallback, along with an Owner wrapping this activity, through a cached date-range
 * fetch; a failure clears the loading state and shows the error. sendReminderSchedule later
 * compares each column's selected times with the closed slots stored in slots and posts only the
 * per-day changes, with ReminderSaveCallback receiving the reply.
 */
package ru.dalvetix.screens.schedule_reminder;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.schedule.reminder.ReminderSaveCallback;
import app.schedule.reminder.ReminderSlotsCallback;
import app.schedule.reminder.TimeSlotAdapter;
import app.util.AppUtils;
import app.util.option.Predicate;
import app.util.CountryData;
import app.util.LocaleHelper;
import app.cache.request.NetworkCache;
import app.cache.range.DateRangeCache;
import app.cache.range.DateRangeKey;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.ScheduleSlots;

public class ScheduleRemindActivity extends BaseActivity {
    /**
     * Columns in day order: left is today, center tomorrow, right the day after.
     * sendReminderSchedule relies on this order when it pairs adapter k with today plus k days.
     */
    public TimeSlotAdapter leftAdapter;
    public TimeSlotAdapter centerAdapter;
    public TimeSlotAdapter rightAdapter;

    public RecyclerView leftList;
    public RecyclerView centerList;
    public RecyclerView rightList;

    /**
     * Per-day entries that sendReminderSchedule searches by exact day to learn which slots are
     * already closed; a day with no matching entry counts as having no closed slots.
     */
    public ArrayList<ScheduleSlots> slots;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.schedule_reminder_header);
        setActionBarTitle(title);

        setContentView(R.layout.activity_schedule_reminder);

        // The confirm button only closes the screen; the posting of changes is done by
        // sendReminderSchedule, not by this handler.
        findViewById(R.id.schedule_confirm).setOnClickListener((v) -> finish());

        // start stays at the current moment and end is moved two days ahead below, then both pass
        // through AppUtils.startOfDay. Opened on a Monday, the request therefore runs from
        // Monday's startOfDay value to Wednesday's.
        Calendar end = LocaleHelper.instance.getLocaleCalendar();
        Calendar start = LocaleHelper.instance.getLocaleCalendar();

        leftList = findViewById(R.id.left_list);
        leftList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        leftAdapter = new TimeSlotAdapter(new ArrayList<>(), new ArrayList<>());
        leftList.setAdapter(leftAdapter);
        leftList.requestDisallowInterceptTouchEvent(true);

        end.add(Calendar.DAY_OF_MONTH, 1);

        centerList = findViewById(R.id.center_list);
        centerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        centerAdapter = new TimeSlotAdapter(new ArrayList<>(), new ArrayList<>());
        centerList.setAdapter(centerAdapter);
        centerList.requestDisallowInterceptTouchEvent(true);

        end.add(Calendar.DAY_OF_MONTH, 1);

        rightList = findViewById(R.id.right_list);
        rightList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rightAdapter = new TimeSlotAdapter(new ArrayList<>(), new ArrayList<>());
        rightList.setAdapter(rightAdapter);
        rightList.requestDisallowInterceptTouchEvent(true);

        // A separate calendar for the headers, stepped one day per column so the labels follow the
        // left, center, right day order.
        Calendar dayIterator = LocaleHelper.instance.getLocaleCalendar();

        TextView leftDate = findViewById(R.id.left_header_date);
        leftDate.setText(AppUtils.formatDate(dayIterator.getTime()));

        TextView leftDay = findViewById(R.id.left_header_day);
        leftDay.setText(dayIterator.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                Locale.getDefault()));

        dayIterator.add(Calendar.DAY_OF_MONTH, 1);

        TextView centerDate = findViewById(R.id.center_header_date);
        centerDate.setText(AppUtils.formatDate(dayIterator.getTime()));

        TextView centerDay = findViewById(R.id.center_header_day);
        centerDay.setText(dayIterator.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                Locale.getDefault()));

        dayIterator.add(Calendar.DAY_OF_MONTH, 1);

        TextView rightDate = findViewById(R.id.right_header_date);
        rightDate.setText(AppUtils.formatDate(dayIterator.getTime()));

        TextView rightDay = findViewById(R.id.right_header_day);
        rightDay.setText(dayIterator.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                Locale.getDefault()));

        // Set before the request so each list starts in its loading state; within this class only
        // the failure path below clears these flags.
        leftAdapter.loading = true;
        centerAdapter.loading = true;
        rightAdapter.loading = true;

        // The slots request and the posted schedule both use GlobalData's master id, while the
        // cache key built in success uses the current employee id.
        int masterId = GlobalData.getInstance().getMaster().id;

        Date startTime = AppUtils.startOfDay(start).getTime();
        Date endTime = AppUtils.startOfDay(end).getTime();

        // An Owner subclass, so the failure path reaches the screen through the activity field and
        // the success path can hand this Owner on.
        Callback slotsCallback = new Owner(ScheduleRemindActivity.this) {
            @Override
            public void success(Object result, Response response) {
                // Inside this method, "this" is the anonymous Owner, not the activity. That
                // Owner is what ReminderSlotsCallback receives.
                Map managedTimeSlots = (Map) result;

                NetworkCache cache = DateRangeCache.getInstance();

                // The cache key is built from the start and end calendars as they stand when the
                // reply arrives, not from the startTime and endTime values sent in the request.
                Date currentStart = start.getTime();
                Date currentEnd = end.getTime();

                ReminderSlotsCallback reminderSlotsCallback = new ReminderSlotsCallback(this, managedTimeSlots);

                cache.fetch(
                        new DateRangeKey(
                                GlobalData.getInstance().getCurrentEmployee().id,
                                currentStart,
                                currentEnd
                        ), reminderSlotsCallback);
            }

            // Clears the loading flag set in onCreate and notifies every adapter so each list
            // redraws, then shows the error text.
            @Override
            public void failure(RetrofitError error) {
                activity.leftAdapter.loading = false;
                activity.centerAdapter.loading = false;
                activity.rightAdapter.loading = false;
                activity.leftAdapter.notifyDataSetChanged();
                activity.centerAdapter.notifyDataSetChanged();
                activity.rightAdapter.notifyDataSetChanged();
                Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        int minDuration = 0;

        RequestManager.getInstance().getPublicSlotsByDuration(masterId, minDuration, startTime, endTime, CountryData.ratio, slotsCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, but the call still falls through to the superclass, whose result
        // is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds one ScheduleSlots per column holding only the changes, that is times to close and
     * times to force free, measured against the closed slots already stored in activity.slots for
     * that day. One calendar walks the columns from today forward, and the three day dates go to
     * ReminderSaveCallback together with the post.
     */
    public static void sendReminderSchedule(ScheduleRemindActivity activity) {
        ArrayList<ScheduleSlots> managedDays = new ArrayList<>();

        // Day cursor starting at today's startOfDay value; each loop pass uses it as the column's
        // day and then moves it one day ahead.
        Calendar calendar = AppUtils.startOfDay(LocaleHelper.instance.getLocaleCalendar());

        Date[] submittedDates = new Date[3];

        for (int k = 0; k < 3; k++) {
            TimeSlotAdapter adapter;
            switch (k) {
                case 0:
                    adapter = activity.leftAdapter;
                    break;
                case 1:
                    adapter = activity.centerAdapter;
                    break;
                case 2:
                    adapter = activity.rightAdapter;
                    break;
                default:
                    adapter = activity.leftAdapter;
                    break;
            }

            List<Integer> allTimes = adapter.times;
            List<Integer> selectedTimes = adapter.selectedTimes;

            // Matching uses Date.equals, so an entry counts only if its day is exactly the
            // cursor's instant; any other entry, or none, leaves closeSlots empty below.
            ScheduleSlots item = AppUtils.findFirst(activity.slots, new Predicate<ScheduleSlots>() {
                @Override
                public boolean apply(ScheduleSlots elem) {
                    return elem.day.equals(calendar.getTime());
                }
            });

            List<Integer> closeSlots = item != null ? item.closed_slots : null;

            if (closeSlots == null) {
                closeSlots = new ArrayList<>();
            }

            ScheduleSlots timeSlots = new ScheduleSlots();

            ArrayList<Integer> forceFree = new ArrayList<>();
            ArrayList<Integer> closed = new ArrayList<>();

            // Closed slots that are no longer selected become free; newly selected slots get closed
            for (Integer time : allTimes) {
                // Example: all times [1, 2, 3], stored closed [2], selected [3] gives forceFree
                // [2] and closed [3], while time 1 lands in neither. Times not in adapter.times
                // are never reported.
                if (closeSlots.contains(time) && !selectedTimes.contains(time)) {
                    forceFree.add(time);
                }

                if (!closeSlots.contains(time) && selectedTimes.contains(time)) {
                    closed.add(time);
                }
            }

            timeSlots.add_closed_slots = closed;
            timeSlots.add_force_free_slots = forceFree;
            timeSlots.day = calendar.getTime();
            timeSlots.masterId = GlobalData.getInstance().getMaster().id;

            managedDays.add(timeSlots);

            // Recorded before the cursor advances, so submittedDates[k] is the same day as
            // managedDays entry k.
            submittedDates[k] = calendar.getTime();

            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        calendar.add(Calendar.DAY_OF_MONTH, -1);

        Callback callback = new ReminderSaveCallback(activity, submittedDates);

        RequestManager.getInstance().postSchedule(managedDays, callback);
    }


    /**
     * The slots reply that hands the screen on to ReminderSlotsCallback.
     */
    public abstract static class Owner implements Callback {
        /**
         * Set once in the constructor; the failure handler reaches the three adapters through it.
         */
        public final ScheduleRemindActivity activity;

        public Owner(ScheduleRemindActivity activity) {
            this.activity = activity;
        }
    }
}
