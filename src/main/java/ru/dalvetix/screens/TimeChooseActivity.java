/*
 * Lets the user pick a time from a list of free slots and returns the choice to the calling screen
 * as an activity result. onCreate reads the slot indices and bounds from the intent extras,
 * converts each index to a time by multiplying it by CountryData.ratio, filters the times by mode
 * (start, end or fixed times), and hands the list to TimeChooseSlotAdapter. In start or end mode a
 * single tap comes back through onSlotClick and closes the screen at once. In fixed-time mode the
 * adapter collects several selected times, and the action bar OK button returns them.
 */
package ru.dalvetix.screens;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.adjust.sdk.Adjust;
import com.applidium.headerlistview.HeaderListView;
import com.leeloostore.R;

import java.util.ArrayList;

import app.salon.ui.BaseActivity;
import app.ui.adapter.TimeChooseSlotAdapter;
import app.util.AppUtils;
import app.util.CountryData;
import app.core.util.TitleSpan;

public class TimeChooseActivity extends BaseActivity implements TimeChooseSlotAdapter.OnSlotClickListener, View.OnClickListener {
    /**
     * Bounds in the same unit as the converted slot times; startTime is used by end and fixed-time
     * filtering, endTime only by fixed-time filtering.
     */
    public float startTime, endTime;
    /**
     * Length of the procedure in the same time unit; it is divided by CountryData.ratio to get how
     * many consecutive slot indices a start needs.
     */
    public float duration;
    /**
     * Integer slot indices; the time of an index is CountryData.ratio times the index. Null means
     * no data was passed, and an error alert is shown instead of a list.
     */
    public ArrayList<Integer> freeSlots;
    public TimeChooseType chooseType;
    public TimeChooseSlotAdapter slotAdapter;
    public HeaderListView listView;
    /**
     * When true, start and end filtering is looser and a -1 entry is put first in the list, which
     * onSlotClick reports as a day off.
     */
    public boolean workSlot = false;
    /**
     * Only the presence of this extra matters; any value turns off the adapter's available flag.
     */
    private static final String EXTRA_HIDE_DAYOFF = "TimeChooseActivity.EXTRA_HIDE_DAYOFF";
    private static final String EXTRA_SLOTS_PRE_SORTED = "slots_pre_sorted";

    public enum TimeChooseType {StartSlot, EndSlot, FixedTime}

    public ArrayList<Float> fixedTimes = new ArrayList<>();
    /**
     * When set, every free slot is listed as its converted time, with no filtering and no
     * end-of-slot shift.
     */
    public boolean slotsPreSorted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_choose);
        logScreenStart();
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        listView = (HeaderListView)findViewById(R.id.choose_time_list);
        listView.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        float dividerHeightDP = getResources().getDimension(R.dimen.time_choose_list_divider);
        listView.getListView().setDividerHeight((int) AppUtils.dpToPx(dividerHeightDP, this));

        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes before any view setup
        // depends on them.
        if (extras != null) {
            startTime = extras.getFloat("start_time", 0);
            endTime = extras.getFloat("end_time", 0);
            freeSlots = extras.getIntegerArrayList("free_slots");
            duration = extras.getFloat("duration", 0);
            workSlot = extras.getBoolean("type_work_slot", false);
            // getSerializable gives null when the extra is absent, and that case clears the
            // adapter's selection further down.
            fixedTimes = (ArrayList<Float>) extras.getSerializable("fixed_time");
            slotsPreSorted = extras.getBoolean(EXTRA_SLOTS_PRE_SORTED, false);
            TimeChooseType[] values = TimeChooseType.values();
            TimeChooseType defaultType = TimeChooseType.FixedTime;
            // The extra must be a TimeChooseType ordinal; when it is missing, fixed-time mode is
            // used.
            chooseType = values[extras.getInt("time_choose_type", defaultType.ordinal())];
        } else {
            finish();
            return;
        }

        SpannableString titleHead;
        switch (chooseType) {
            case StartSlot: {
                titleHead = new SpannableString(getResources().getString(((workSlot) ? R.string.time_choose_workslot_start : R.string.time_choose_start)));
                TitleSpan titleSpan = new TitleSpan(this);
                titleHead.setSpan(titleSpan, 0, titleHead.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            break;
            case EndSlot: {
                titleHead = new SpannableString(getResources().getString(((workSlot) ? R.string.time_choose_workslot_end : R.string.time_choose_end)));
                TitleSpan titleSpan = new TitleSpan(this);
                titleHead.setSpan(titleSpan, 0, titleHead.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            break;
            case FixedTime: {
                titleHead = new SpannableString(getResources().getString(R.string.choose_fixed_time));
                // Fixed-time mode replaces the title and up arrow with a custom bar holding OK and
                // Cancel, and both buttons are routed to onClick.
                findViewById(R.id.fixed_time_choose_hint).setVisibility(View.VISIBLE);

                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(false);

                View customView = getLayoutInflater().inflate(R.layout.action_bar_edit_layout, null);
                actionBar.setCustomView(customView);
                Button okButton = (Button) customView.findViewById(R.id.action_bar_button_ok);
                okButton.setOnClickListener(this);
                Button cancelButton = (Button) customView.findViewById(R.id.action_bar_button_cancel);
                cancelButton.setOnClickListener(this);
            }
            break;
            default:
                titleHead = new SpannableString("");
                break;
        }
        actionBar.setTitle(titleHead);

        ArrayList<Float> slots = new ArrayList<Float>();

        if (freeSlots != null) {
            slotAdapter = new TimeChooseSlotAdapter(this);
            slotAdapter.mode = chooseType;
            slotAdapter.listener = this;
            if (getIntent().hasExtra(EXTRA_HIDE_DAYOFF)) {
                slotAdapter.available = false;
            }

            if (workSlot) {
                // -1 is the day-off entry; onSlotClick turns any negative time into a day_off
                // result.
                slots.add(Float.valueOf(-1));
            }

            float lastFreeTime = 0;
            if (freeSlots.size() > 0) {
                // The window starts at the last index's time; the start check adds one ratio to
                // reach the end of that last slot.
                lastFreeTime = CountryData.ratio * freeSlots.get(freeSlots.size() - 1);
            }

            // The division truncates; for example, a duration of 1.5 with a ratio of 0.5 gives 3
            // indices.
            int durationInFrames = (int) (duration / CountryData.ratio);
            for (Integer freeSlot : freeSlots) {
                float time = CountryData.ratio * freeSlot;
                if (!slotsPreSorted) {
                    switch (chooseType) {
                        case StartSlot: {
                            // Из списка свободных слотов выбираем только подходящие
                            // То есть нужно чтобы был достаточный отрезок времени, необходимый для выполнения процедуры
                            if (workSlot || time + duration - (lastFreeTime + CountryData.ratio) < 0.01f) {
                                // Every index from the start up to, but not including, start plus
                                // durationInFrames must be free. Example with ratio 0.5, duration
                                // 1.5 and free indices 18 to 21: the window ends at 11.0, so 18
                                // (9.0) and 19 (9.5) pass both checks. Index 20 (10.0) would end
                                // at 11.5 and is dropped before this loop. A work slot skips the
                                // window check but still needs the run of free indices.
                                boolean timeCheckResult = true;
                                for (int i = freeSlot; i < freeSlot + durationInFrames; i++) {
                                    if (!freeSlots.contains(i)) {
                                        timeCheckResult = false;
                                    }
                                }
                                if (!timeCheckResult) {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        }
                        break;
                        case EndSlot: {
                            // An end is offered for the start slot itself, and for each later slot
                            // whose start equals the previously kept end within 0.01, so the
                            // options stop at the first gap. Example with startTime 9, ratio 0.5
                            // and indices 18, 19, 20, 22: the ends 9.5, 10.0 and 10.5 are listed,
                            // and 22 (11.0) is skipped. A work slot accepts every slot at or after
                            // startTime.
                            if (time == startTime || (time >= startTime && workSlot) || (time > startTime && slots.size() != 0 && Math.abs(slots.get(slots.size() - 1) - time) <= 0.01f)) {
                                // в конце тоже отображаем без учета времени выполнения процедуры
                                // время окончания — конец выбранного слота
                                time += CountryData.ratio;
                            } else {
                                continue;
                            }
                        }
                        break;
                        case FixedTime: {
                            // Fixed times keep the half-open range from startTime up to, but not
                            // including, endTime.
                            if (time >= startTime && time < endTime) {
                                // Подходящий диапазон времени
                            } else {
                                // диапазон не подходит
                                continue;
                            }
                        }
                        break;
                    }
                }

                slots.add(time);
            }
            if (fixedTimes != null) {
                // A passed list marks the times already chosen; without one, any selection the
                // adapter starts with is cleared.
                slotAdapter.selectedTimes = fixedTimes;
            } else {
                slotAdapter.selectedTimes.clear();
            }

            slotAdapter.notifyDataSetChanged();
            slotAdapter.setTimes(slots);

            listView.setAdapter(slotAdapter);
        } else {
            // When slot indices are null, slotAdapter stays null, so the OK button does nothing
            // afterwards.
            AppUtils.showAlert(this, getResources().getString(R.string.warning_title), getResources().getString(R.string.error_message_error_no_internet));
        }
    }

    @Override
    public void onSlotClick(float time) {
        // Returns the tapped time and the mode ordinal under type_end, then closes.
        Intent intent = new Intent();
        intent.putExtra("time", time);
        if (time < 0) {
            intent.putExtra("day_off", true);
        }
        intent.putExtra("type_end", chooseType.ordinal());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.action_bar_button_ok:
                // No adapter exists when the slot list was missing, so there is no selection to
                // return.
                if (slotAdapter == null) {
                    break;
                }
                Intent intent = new Intent();
                // The selection is returned under fixed_time_result, and the caller reads the mode
                // from type_end, as with single taps.
                intent.putExtra("fixed_time_result", slotAdapter.selectedTimes);
                intent.putExtra("type_end", chooseType.ordinal());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.action_bar_button_cancel:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adjust session tracking is paused and resumed together with the screen.
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();
    }
}
