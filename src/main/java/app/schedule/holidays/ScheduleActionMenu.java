/*
 * Builds and shows the long-press menu for one calendar day. loadDayData starts two parallel
 * requests, one for schedule slots and one for holidays, and both fill a shared DayContext;
 * whichever finishes second finds both fields set and calls showMenu. showMenu builds MenuEntry
 * rows whose actions are the task classes of this package. onEditResult turns a RESULT_OK from the
 * schedule editor into a DateHolder event on the EventBus.
 */
package app.schedule.holidays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.api.callbacks.RequestManager;
import app.schedule.DateHolder;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.ScheduleSlots;

public class ScheduleActionMenu {
    /**
     * Pairs a dialog title with the Runnable that runs when that row is clicked.
     */
    public class MenuEntry {
        public String title;
        public Runnable action;
        public MenuEntry(String title, Runnable action) {
            this.title = title;
            this.action = action;
        }
    }

    /**
     * Per-day state shared by the two request callbacks and the menu actions. date is at start of
     * day, and dayOfWeek is that day's Calendar.DAY_OF_WEEK.
     */
    public class DayContext {
        public ArrayList<ScheduleSlots> workSlots;
        public Dayoffs dayoffs;
        public Date date;
        public Master master;
        public int dayOfWeek;
    }

    public Fragment fragment;

    public void showMenu(final DayContext dayContext) {
        // Reads the master's regular hours for this weekday, and an end slot of 0 counts as not a
        // regular day.
        final int endSlot = dayContext.master.workSlots.getDayFirst(dayContext.dayOfWeek).end;
        boolean isNotRegularDay = endSlot == 0;

        // Both checks stop the dialog once the fragment is detached, which can happen because the
        // data arrives asynchronously.
        if (!fragment.isAdded()) {
            return;
        }

        if (fragment.getActivity() == null) {
            return;
        }

        final boolean isDayoff = dayContext.dayoffs.isDayoff(dayContext.date);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        ArrayList<MenuEntry> menuItems = new ArrayList<>();

        // The day-off toggle appears when the weekday has regular hours, or when the first loaded
        // ScheduleSlots has work slots. For example, a weekday with end 0 and an empty workSlots
        // list shows only the other two entries.
        if (!isNotRegularDay ||
                (dayContext.workSlots != null && !dayContext.workSlots.isEmpty() && !dayContext.workSlots.get(0).isWorkSlotsEmpty())) {
            // isDayoff picks both the title and the behaviour of ToggleDayoffTask: it clears the
            // day off when true and sets one when false.
            menuItems.add(new MenuEntry(isDayoff ? fragment.getString(R.string.clear_dayoff) : fragment.getString(R.string.set_dayoff),
                new ToggleDayoffTask(this, dayContext, isDayoff)));
        }

        // The adjust and available-time entries are always added after the toggle, so the toggle,
        // when present, is row 0.
        menuItems.add(new MenuEntry(fragment.getString(R.string.adjust_schedule), new AdjustScheduleTask(ScheduleActionMenu.this, dayContext)));
        menuItems.add(new MenuEntry(fragment.getString(R.string.available_time), new AvailableTimeTask(ScheduleActionMenu.this, dayContext)));
        
        // Titles are copied in list order, so each dialog row index equals the menuItems index
        // that MenuClickListener uses.
        String[] items = new String[menuItems.size()];
        int k = 0;
        for (MenuEntry it: menuItems) {
            items[k] = it.title;
            k++;
        }
        builder.setTitle(AppUtils.formatTitle(dayContext.date));
        builder.setItems(items, new MenuClickListener(this, menuItems));
        builder.show();
    }

    public void loadDayData(Date date, Master master) {
        // A null master returns before any progress indicator is shown or any request starts.
        if (master == null) {
            return;
        }
        Calendar dayStart = Calendar.getInstance();
        dayStart.setTime(date);
        dayStart = AppUtils.startOfDay(dayStart);
        Date day = dayStart.getTime();
        final DayContext dayContext = new DayContext();
        dayContext.date = day;
        dayContext.master = master;
        dayContext.dayOfWeek = dayStart.get(Calendar.DAY_OF_WEEK);

        // Progress stays visible until the second successful response shows the menu. If either
        // request fails, progress is hidden and the menu never opens, because one DayContext field
        // stays null.
        AppUtils.showProgress(false);

        RequestManager.getInstance().getScheduleForMaster(day, day, master.id, false, (Callback) new Callback<Object>() {
            @Override
            public void success(Object slots, Response response) {
                // The unchecked cast assumes the response object is a list of ScheduleSlots.
                dayContext.workSlots = (ArrayList<ScheduleSlots>) slots;
                if (dayContext.workSlots != null && dayContext.dayoffs != null) {
                    showMenu(dayContext);
                    AppUtils.hideProgress(false);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                AppUtils.hideProgress(false);
            }
        });
        RequestManager.getInstance().getHolidays(master, AppUtils.formatDate(day), AppUtils.formatDate(day), new Callback<Dayoffs>() {
            @Override
            public void success(Dayoffs data, Response response) {
                dayContext.dayoffs = data;
                if (dayContext.workSlots != null && dayContext.dayoffs != null) {
                    showMenu(dayContext);
                    AppUtils.hideProgress(false);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                AppUtils.hideProgress(false);
            }
        });
    }

    public void onEditResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only a RESULT_OK with the request code used by AdjustScheduleTask posts a DateHolder.
        // The date falls back to the current time when the extra is absent.
        switch(requestCode) {
            case 9827:
                EventBus.getDefault().post(new DateHolder(new Date(data.getLongExtra("EditFlexScheduleActivity.EXTRA_DATE_TO_EDIT", System.currentTimeMillis()))));
                break;
        }
    }

    public ScheduleActionMenu(Fragment fragment) {
        this.fragment = fragment;
    }
}
