/*
 * Lets the user edit which time slots of one day are open, then saves the change to the schedule.
 * onCreate reads the day and the open slot indexes from the Intent, and when a current employee is
 * set it first loads that day's events to mark booked slots before populateSlots builds a
 * sectioned TimeSlotAdapter. The OK button diffs the adapter's selected times against the original
 * open slots. It then posts the change directly, sends it to the salon's masters, or first asks
 * which masters through EmployeeSelectionDialog, whose result comes back in onActivityResult. Slot
 * index i and time i * CountryData.ratio, in hours, are converted back and forth throughout.
 */
package ru.dalvetix.screens.schedule;

import app.storage.SalonUtils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.applidium.headerlistview.HeaderListView;
import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import app.api.callbacks.RequestManager;
import app.salon.employeeselect.EmployeeSelectionDialog;
import app.salon.ui.BaseActivity;
import app.schedule.DateHolder;
import app.schedule.holidays.SlotsSaveAction;
import app.schedule.holidays.SlotsSaveCallback;
import app.ui.adapter.TimeSlotAdapter;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.EventCache;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.screens.TimeChooseActivity;

public class AvailableSlotsSelectionActivity extends BaseActivity
        implements TimeSlotAdapter.OnTimeSelectedListener, View.OnClickListener {

    /**
     * Each key is Class.toString() plus a suffix, so it begins with "class " followed by the full
     * class name.
     */
    public static final String availableSlotsExtra = AvailableSlotsSelectionActivity.class + ".EXTRA_AVAILABLE_SLOTS";
    public static final String dayExtra = AvailableSlotsSelectionActivity.class + ".EXTRA_DAY";

    /**
     * These are the slot indexes open when the screen started. Both diffs compare against this
     * list, and nothing here modifies it.
     */
    public ArrayList<Integer> availableSlots;
    /**
     * Indexes covered by the current employee's active events. An index is added only when
     * missing, so each appears once.
     */
    public ArrayList<Integer> bookedSlots = new ArrayList<Integer>();

    public Date date;
    /**
     * Stays null until populateSlots runs, which for an employee happens only after events have
     * loaded.
     */
    public TimeSlotAdapter adapter;
    public HeaderListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordering_slots);
        logScreenStart();

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Bundle args = getIntent().getExtras();

        // start always supplies both extras, with the day arriving as epoch milliseconds.
        availableSlots = args.getIntegerArrayList(availableSlotsExtra);
        date = new Date(args.getLong(dayExtra));

        TextView dayView = findViewById(R.id.day);
        dayView.setText(AppUtils.formatDay(date));

        listView = findViewById(R.id.choose_time_list);
        // A transparent divider whose height comes from a dimen converted by AppUtils.dpToPx
        // spaces the rows without drawing a line.
        listView.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        float listDividerHeight = getResources().getDimension(R.dimen.time_choose_list_divider);
        listView.getListView().setDividerHeight((int) AppUtils.dpToPx(listDividerHeight, this));

        findViewById(R.id.fixed_time_choose_hint).setVisibility(View.VISIBLE);

        Resources res = getResources();
        SpannableString title;
        title = new SpannableString(res.getString(R.string.available_time));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // The standard bar is replaced by a custom view whose OK and Cancel buttons both route to
        // onClick.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.action_bar_edit_layout, null);

        actionBar.setCustomView(view);

        Button apply = view.findViewById(R.id.action_bar_button_ok);
        apply.setOnClickListener(this);

        Button cancel = view.findViewById(R.id.action_bar_button_cancel);
        cancel.setOnClickListener(this);

        actionBar.setTitle(title);

        final Master master = GlobalData.getInstance().getCurrentEmployee();
        if (master != null) {
            AppUtils.showProgress(false);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Loads events from this day to the same day, and the clone gives the end bound its
            // own Calendar object. !isOnline() is passed to loadEvents as its offline flag.
            EventCache.getInstance().loadEvents(calendar, (Calendar) calendar.clone(), !isOnline(), new EventCache.EventsListener() {
                @Override
                public void onEventsLoaded(List<Event> events) {
                    for (Event event : events) {
                        // Date.equals compares exact milliseconds, so only active events of this
                        // employee whose date equals this exact instant mark slots.
                        if (event.isActive() && event.date.equals(date) && event.master_id == master.id) {
                            float freeStart = event.start_slot;
                            float freeEnd = event.end_slot;
                            // Event bounds in hours become slot indexes by dividing by ratio and
                            // truncating, with the end excluded. For example, with a ratio of 0.5
                            // an event from 9.0 to 10.5 gives 18 to 21 and marks indexes 18, 19
                            // and 20.
                            int startTime = (int) (freeStart / CountryData.ratio);
                            int endTime = (int) (freeEnd / CountryData.ratio);
                            for (int i = startTime; i < endTime; i++) {
                                if (!bookedSlots.contains(i)) bookedSlots.add(i);
                            }
                        }
                    }

                    AppUtils.hideProgress(false);

                    // Slots are built only once the bookings are known, and the scroll position
                    // also depends on bookedSlots.
                    refreshSlots(AvailableSlotsSelectionActivity.this);
                    listView.getListView().setSelection(computeScrollPosition());
                }
            });
        } else {
            // Without an employee no events load and bookedSlots stays empty. populateSlots then
            // disables every slot, because closed stays true for each of them.
            populateSlots();
            listView.getListView().setSelection(computeScrollPosition());
        }
    }

    public static void refreshSlots(AvailableSlotsSelectionActivity theActivity) {

        theActivity.populateSlots();
    }

    /**
     * Builds a fresh adapter on each call, fills its time lists and section layout, and attaches
     * it to the list.
     */
    public final void populateSlots() {

        ArrayList<Float> nearestTimes = new ArrayList<Float>();
        ArrayList<Float> fixedTimes = new ArrayList<Float>();
        ArrayList<Float> disabledTimes = new ArrayList<Float>();

        adapter = new TimeSlotAdapter(this);
        adapter.mode = TimeChooseActivity.TimeChooseType.FixedTime;
        adapter.listener = this;
        adapter.visible = false;

        // For each index of the day, fixedTimes gets every time and nearestTimes gets open,
        // unbooked times. disabledTimes gets booked times plus unbooked times outside the booking
        // window.
        for (int i = 0; i < 24 / CountryData.ratio; i++) {
            fixedTimes.add(i * CountryData.ratio);

            if (!bookedSlots.contains(i) && availableSlots.contains(i)) {
                nearestTimes.add(i * CountryData.ratio);
            }

            if (!bookedSlots.contains(i)) {
                final Master master = GlobalData.getInstance().getCurrentEmployee();
                boolean closed = true;
                if (master != null) {
                    long time = AppUtils.getSlotDate(date, i).getTime();
                    Calendar calendar = Calendar.getInstance();
                    // The earliest bookable instant is now plus allow_customers_to_book_after
                    // hours. At 10:15 with a value of 2, slots whose AppUtils.getSlotDate instant
                    // is before 12:15 are disabled, as are those after getBookableUntil().
                    calendar.add(Calendar.HOUR_OF_DAY, master.allow_customers_to_book_after);
                    closed = time < calendar.getTime().getTime() ||
                            time > master.getBookableUntil().getTime();
                }

                if (closed) {
                    disabledTimes.add(i * CountryData.ratio);
                }
            } else {
                disabledTimes.add(i * CountryData.ratio);
            }
        }

        // The open-and-unbooked list is set and announced first. selectedTimes is then replaced by
        // the full list of the day's times, which the section counting below reads.
        adapter.selectedTimes = nearestTimes;
        adapter.notifyDataSetChanged();

        adapter.selectedTimes = fixedTimes;

        // count the slots of each part of the day, then turn every count into rows of four
        adapter.sectionCounts.clear();
        adapter.sectionCounts.add(0);
        adapter.sectionCounts.add(0);
        adapter.sectionCounts.add(0);
        adapter.sectionCounts.add(0);
        for (Float time : adapter.selectedTimes) {
            float value = time;
            // The buckets are: below 0, before 12:00 (morning), 12:00 up to 18:00 (noonday), and
            // 18:00 onward (evening). The last test always holds once the earlier ones fail.
            if (value < 0f) {
                adapter.sectionCounts.set(0, adapter.sectionCounts.get(0) + 1);
                continue;
            }
            if (value < 12f) {
                adapter.sectionCounts.set(1, adapter.sectionCounts.get(1) + 1);
                continue;
            }
            if (value < 18f) {
                adapter.sectionCounts.set(2, adapter.sectionCounts.get(2) + 1);
                continue;
            }
            if (value >= 18f) {
                adapter.sectionCounts.set(3, adapter.sectionCounts.get(3) + 1);
            }
        }

        // Headers are added only for non-empty buckets, in bucket order, and the empty-string
        // header belongs to the negative bucket.
        if (adapter.sectionCounts.get(0) != 0) {
            adapter.headers.add("");
        }
        if (adapter.sectionCounts.get(1) != 0) {
            adapter.headers.add(adapter.context.getString(R.string.morning));
        }
        if (adapter.sectionCounts.get(2) != 0) {
            adapter.headers.add(adapter.context.getString(R.string.noonday));
        }
        if (adapter.sectionCounts.get(3) != 0) {
            adapter.headers.add(adapter.context.getString(R.string.evening));
        }

        for (int section = adapter.sectionCounts.size() - 1; section >= 0; section--) {
            if (adapter.sectionCounts.get(section) != 0) {
                // The count is rounded up. For example, 10 times give 10 / 4 = 2 rows, plus one
                // row for the remainder of 2, so 3 rows.
                int rows = adapter.sectionCounts.get(section) / 4;
                if (adapter.sectionCounts.get(section) % 4 > 0) {
                    rows++;
                }
                adapter.sectionCounts.set(section, rows);
            }
        }

        // Dropping empty buckets makes the remaining row counts line up one to one with the
        // headers added above.
        ListIterator<Integer> iterator = adapter.sectionCounts.listIterator();
        while (iterator.hasNext()) {
            if (iterator.next() == 0) {
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();

        // busyTimes is set before setAdapter, so the list's first bind already sees it.
        adapter.busyTimes = disabledTimes;

        listView.setAdapter(adapter);
    }

    /**
     * first and last start at the slot index of 13:00, and last drops by one for each booked slot
     * before it. The result is last * 11 / first, truncated. With a ratio of 0.5, first is 26, and
     * six booked morning slots give 20 * 11 / 26 = 8.46, so 8. With none booked the result is 11.
     */
    public final int computeScrollPosition() {
        int last = (int) (13f / CountryData.ratio);
        int first = (int) (13f / CountryData.ratio);

        for (int i = 0; i < bookedSlots.size(); i++) {
            if (bookedSlots.get(i) < first) {
                last--;
            }
        }

        return (int) (last * 11f / first);
    } //computeScrollPosition

    @Override
    public void onTimeSelected(float time) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_button_ok:
                // adapter stays null until populateSlots runs, so tapping OK before events load
                // does nothing.
                if (adapter == null) return;
                // newSlots ends up holding the indexes whose time is not among the adapter's
                // selected times.
                ArrayList<Integer> newSlots = new ArrayList<Integer>();
                for (int i = 0; i < 24 / CountryData.ratio; i++) {
                    newSlots.add(i);
                }
                for (Float selectedTime : adapter.selectedTimes) {
                    int slot = (int) (selectedTime / CountryData.ratio);
                    newSlots.remove(Integer.valueOf(slot));
                }

                final ArrayList<Integer> addedFreeSlots = new ArrayList<Integer>();
                final ArrayList<Integer> removedFreeSlots = new ArrayList<Integer>();
                // Consider open slots {18, 19} with selected times that map to {19, 20}, leaving
                // 18 in newSlots. Slot 18 goes to removedFreeSlots and slot 20 to addedFreeSlots.
                for (int i = 0; i < 24 / CountryData.ratio; i++) {
                    if (availableSlots.contains(i) && newSlots.contains(i))
                        removedFreeSlots.add(i);
                    if (!availableSlots.contains(i) && !newSlots.contains(i))
                        addedFreeSlots.add(i);
                }

                // When nothing changed, the screen closes without sending any request.
                if (addedFreeSlots.isEmpty() && removedFreeSlots.isEmpty()) {
                    finish();
                } else {
                    // Only non-empty lists are assigned, so an unchanged direction keeps whatever
                    // ScheduleSlots set in its constructor.
                    ScheduleSlots slots = new ScheduleSlots(date, null);
                    if (!addedFreeSlots.isEmpty())
                        slots.add_force_free_slots = addedFreeSlots;
                    if (!removedFreeSlots.isEmpty())
                        slots.add_closed_slots = removedFreeSlots;

                    final EmployeeSelectionDialog.MasterSlotsUploader uploader =
                            new EmployeeSelectionDialog.MasterSlotsUploader();

                    List<Master> sameSalonMasters = SalonUtils.getHostMasters();
                    // The candidates are the host masters plus the logged-in master, so a size of
                    // 1 means no other master is present.
                    sameSalonMasters.add(GlobalData.getInstance().getMaster());

                    // Fan-out applies only when the logged-in master edits their own day and opens
                    // slots while other masters exist. With exactly two masters both get the
                    // change directly; with more, the dialog asks first. Request code 33745 is the
                    // case handled in onActivityResult, and -1 matches the value passed to
                    // sendToMasters.
                    if (GlobalData.getInstance().getCurrentEmployee().id ==
                            GlobalData.getInstance().getMaster().id &&
                            !addedFreeSlots.isEmpty() && sameSalonMasters.size() != 1) {
                        if (sameSalonMasters.size() == 2) {
                            uploader.sendToMasters(sameSalonMasters, slots, -1, new SlotsSaveAction(AvailableSlotsSelectionActivity.this));
                        } else {
                            EmployeeSelectionDialog dialog = new EmployeeSelectionDialog();
                            Bundle data = new Bundle();
                            data.putInt("SlotOpeningDialog.PARAM_SLOT_TO_OPEN", -1);
                            dialog.setArguments(data);
                            dialog.setTargetFragment(null, 33745);
                            dialog.show(getSupportFragmentManager(), "SlotOpeningDialog");
                        }
                    } else {
                        // Every other case posts this single day's ScheduleSlots through
                        // RequestManager, with a SlotsSaveCallback bound to this activity.
                        RequestManager requestManager = RequestManager.getInstance();
                        SlotsSaveCallback callback = new SlotsSaveCallback(this);
                        ArrayList<ScheduleSlots> slotsList = new ArrayList<ScheduleSlots>();
                        slotsList.add(slots);
                        requestManager.postSchedule(slotsList, callback);
                    }
                }
                break;
            case R.id.action_bar_button_cancel:
                finish();
                break;
        }
    }

    /**
     * Compares against the logged-in master from GlobalData.getMaster(), not the current employee.
     */
    public static boolean isNotCurrentMaster(Master master) {
        return (master.id != GlobalData.getInstance().getMaster().id);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 33745:
                // The diff is recomputed exactly as in onClick. If the result is not OK or nothing
                // changed, nothing is sent and the screen stays open.
                if (resultCode == RESULT_OK) {
                    // processing existing slots
                    ArrayList<Integer> newSlots = new ArrayList<Integer>();
                    for (int i = 0; i < 24 / CountryData.ratio; i++) {
                        newSlots.add(i);
                    }
                    for (Float selectedTime : adapter.selectedTimes) {
                        int slot = (int) (selectedTime / CountryData.ratio);
                        newSlots.remove(Integer.valueOf(slot));
                    }

                    final ArrayList<Integer> addedFreeSlots = new ArrayList<Integer>();
                    final ArrayList<Integer> removedFreeSlots = new ArrayList<Integer>();
                    for (int i = 0; i < 24 / CountryData.ratio; i++) {
                        if (availableSlots.contains(i) && newSlots.contains(i))
                            removedFreeSlots.add(i);
                        if (!availableSlots.contains(i) && !newSlots.contains(i))
                            addedFreeSlots.add(i);
                    }

                    if (!addedFreeSlots.isEmpty() || !removedFreeSlots.isEmpty()) {
                        ScheduleSlots slots = new ScheduleSlots(date, null);
                        if (!addedFreeSlots.isEmpty())
                            slots.add_force_free_slots = addedFreeSlots;
                        if (!removedFreeSlots.isEmpty())
                            slots.add_closed_slots = removedFreeSlots;

                        // A null list is tolerated. The logged-in master is filtered out and then
                        // appended, so it appears exactly once and last; for example, A, B and
                        // self from the dialog become A, B, self.
                        List<Master> presentMasters = data.getParcelableArrayListExtra("masters");

                        List<Master> filteredMasters = new ArrayList<Master>();
                        if (presentMasters != null) {
                            for (Master master : presentMasters) {
                                if (isNotCurrentMaster(master)) {
                                    filteredMasters.add(master);
                                }
                            }
                        }

                        filteredMasters.add(GlobalData.getInstance().getMaster());

                        // Once the upload reports back, a DateHolder for this day is posted on
                        // EventBus and the screen closes.
                        new EmployeeSelectionDialog.MasterSlotsUploader().sendToMasters(filteredMasters, slots, -1, id -> {
                                    DateHolder holder = new DateHolder(date);
                                    EventBus.getDefault().post(holder);
                                    finish();
                        });
                    }
                }
                break;
        }
    } //onActivityResult

    /**
     * The day is sent as epoch milliseconds, and since startActivity is used, no result returns to
     * the caller.
     */
    public static void start(Activity activity, Date date, ArrayList<Integer> availableSlots) {
        Intent intent = new Intent(activity, AvailableSlotsSelectionActivity.class);
        intent.putExtra(availableSlotsExtra, availableSlots);
        intent.putExtra(dayExtra, date.getTime());
        activity.startActivity(intent);
    }

    /**
     * The Adjust SDK needs onPause and onResume called in pairs from every activity to track
     * sessions.
     */
    @Override
    public void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up finishes the screen and then falls through to super.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
