/*
 * Lets the user describe when a discount applies, either as a start–end date interval or as a map
 * of days to time slots, and returns that choice. Two segment buttons switch between the modes
 * through showSegment, which also redraws the labels and the slot list. Date rows open a
 * future-only date picker whose callback keeps start no later than end. The slot label and list
 * open ThreeDaysSelectionActivity under request code 7528, and its result replaces the slots.
 * Saving returns the dates or the slots, depending on the selected segment.
 */
package ru.dalvetix.screens.discount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.salon.ui.BaseActivity;
import app.ui.datepicker.DatePickerFragment;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.DaySlotMap;

public class ActionTimeActivity extends BaseActivity implements DatePickerFragment.OnDateChosenListener {
    /**
     * Used by start to pass the initial dates in and by the save action to return them, as
     * serialized Date objects.
     */
    private static final String EXTRA_START_TIME = "ActionTimeActivity.EXTRA_START_TIME";
    private static final String EXTRA_END_TIME = "ActionTimeActivity.EXTRA_END_TIME";
    private static final String EXTRA_SLOTS = "ActionTimeActivity.EXTRA_SLOTS";
    public Date startDate;
    public Date endDate;
    /**
     * Set by the date-row taps so that onDateChosen knows whether the picked date is the start or
     * the end.
     */
    public boolean editingEnd = false;
    /**
     * Day-to-slots selection. It stays null unless the intent carried slots or the slot screen
     * returned a result.
     */
    public DaySlotMap slots;

    public ListView slotsList;
    public View startRow;
    public View endRow;
    public TextView startText;
    public TextView endText;
    public TextView slotsLabel;
    /**
     * The selected states of the two segment buttons are the mode flag that the save action reads.
     * Only showSegment sets them, and always to opposite values.
     */
    public View segmentTime;
    public View segmentSlots;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerFragment dateField;
            Calendar tmpCalendar;
            Date fieldDate;

            tmpCalendar = Calendar.getInstance();

            switch (v.getId()) {

                case R.id.action_slots:
                    // The request code must match the case in onActivityResult, or the slot
                    // selection that comes back is dropped.
                    ThreeDaysSelectionActivity.start(ActionTimeActivity.this, slots, 7528);
                    break;

                case R.id.btn_segment_time:
                    showSegment(false);
                    break;

                case R.id.btn_segment_slots:
                    showSegment(true);
                    break;

                case R.id.ll_start_time:
                case R.id.start_time:
                    editingEnd = false;
                    fieldDate = startDate;

                    // With no date yet, the calendar keeps the current time, so the picker opens
                    // on today.
                    if (fieldDate != null) {
                        tmpCalendar.setTime(fieldDate);
                    }

                    dateField = DatePickerFragment.newFutureDateInstance(tmpCalendar);
                    dateField.show(getSupportFragmentManager(), "picker");
                    break;

                case R.id.ll_end_time:
                case R.id.end_time:
                    editingEnd = true;
                    fieldDate = endDate;

                    if (fieldDate != null) {
                        tmpCalendar.setTime(fieldDate);
                    }

                    dateField = DatePickerFragment.newFutureDateInstance(tmpCalendar);
                    dateField.show(getSupportFragmentManager(), "picker");
                    break;
            }
        }
    };

    /**
     * Dates are sent only as a pair. With either one null, neither is passed, and onCreate reads
     * both as null. Slots are added only when non-null, and their presence makes the screen open
     * in slot mode.
     */
    public static void start(Activity activity, Date startDate, Date endDate, DaySlotMap slots, int requestCode) {
        Intent config = new Intent(activity, ActionTimeActivity.class);
        if (startDate != null && endDate != null) {
            config.putExtra(EXTRA_START_TIME, startDate);
            config.putExtra(EXTRA_END_TIME, endDate);
        }
        
        if (slots != null) {
            config.putExtra(EXTRA_SLOTS, slots);
        }
        
        activity.startActivityForResult(config, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home: 
            onBackPressed();
            break;

        case R.id.action_save:
            Intent result = new Intent();

            // The interval and slot checks both run, but only the block for the selected segment
            // can act. An incomplete choice shows a toast and keeps the screen open.
            if (startDate != null && endDate != null && segmentTime.isSelected()) {
                result.putExtra(EXTRA_START_TIME, this.startDate);
                result.putExtra(EXTRA_END_TIME, this.endDate);
                setResult(Activity.RESULT_OK, result);
                finish();
            } else if (segmentTime.isSelected()) {
                AppUtils.showToast(this, R.string.action_interval_empty);
            }

            if (slots != null && segmentSlots.isSelected()) {
                result.putExtra(EXTRA_SLOTS, slots);
                setResult(Activity.RESULT_OK, result);
                finish();
            } else if (segmentSlots.isSelected()) {
                AppUtils.showToast(this, R.string.action_slots_empty);
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateChosen(Calendar tmpCalendar) {
        Date dateTime = tmpCalendar.getTime();
        // Keeps start no later than end. For example, with start on day 10, picking end on day 5
        // moves start to day 5 as well. Picking a start after the end moves the end forward the
        // same way.
        if (editingEnd) {
            this.endDate = dateTime;
            if ((startDate != null) && (startDate.compareTo(endDate) > 0)) {
                startDate = endDate;
            }
        } else {
            this.startDate = dateTime;
            if ((endDate != null) && (endDate.compareTo(startDate) < 0)) {
                endDate = startDate;
            }
        }
        
        // Any date pick switches to interval mode and redraws both date labels.
        showSegment(false);
    }

    /**
     * Switches between the slot list and the date rows and refreshes what both show. The list
     * adapter is rebuilt from the current slots only when they are non-empty. With null or empty
     * slots, the list and label text are not touched.
     */
    public void showSegment(boolean showSlots) {
        segmentTime.setSelected(!showSlots);
        segmentSlots.setSelected(showSlots);
        slotsLabel.setVisibility(showSlots ? View.VISIBLE : View.GONE);
        slotsList.setVisibility(showSlots ? View.VISIBLE : View.GONE);
        startRow.setVisibility(showSlots ? View.GONE : View.VISIBLE);
        endRow.setVisibility(showSlots ? View.GONE : View.VISIBLE);

        if (slots != null && !slots.isEmpty()) {
            slotsLabel.setText(getString(R.string.action_period_slots));
            SlotsAdapter adapter = new SlotsAdapter(slots);
            slotsList.setAdapter(adapter);
        }

        if (startDate != null) {
            startText.setText(AppUtils.formatDate(startDate));
        } else {
            startText.setText("");
        }

        if (endDate != null) {
            endText.setText(AppUtils.formatDate(endDate));
        } else {
            endText.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 7528:
                    // the returned map replaces the current slots even when it is empty
                    slots = new DaySlotMap((Map) data.getSerializableExtra(ThreeDaysSelectionActivity.EXTRA_DAY_SLOTS_MAP_KEY));
                    // A non-empty selection wins over any interval: both dates are cleared and
                    // slot mode is shown. An empty map leaves the dates and the current segment as
                    // they are.
                    if (!slots.isEmpty()) {
                        startDate = null;
                        endDate = null;
                        showSegment(true);
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setActionBarTitle(getString(R.string.action_interval_switch_text));

        logScreenStart();

        Intent config = getIntent();
        // Missing extras give null dates, which show as empty labels.
        startDate = (Date) config.getSerializableExtra(EXTRA_START_TIME);
        endDate = (Date) config.getSerializableExtra(EXTRA_END_TIME);
        
        if (getIntent().hasExtra(EXTRA_SLOTS)) {
            slots = new DaySlotMap(
                    (HashMap) getIntent().getSerializableExtra(EXTRA_SLOTS));
        }

        setContentView(R.layout.activity_action_time);
        
        slotsLabel = (TextView) findViewById(R.id.action_slots);
        slotsList = (ListView) findViewById(R.id.slots_list);
        segmentTime = findView(R.id.btn_segment_time);
        segmentSlots = findView(R.id.btn_segment_slots);

        slotsLabel.setOnClickListener(clickListener);

        slotsList.setOnItemClickListener((parent, view, position, id) -> ThreeDaysSelectionActivity.start(this, slots, 7528));

        segmentTime.setOnClickListener(clickListener);
        segmentSlots.setOnClickListener(clickListener);

        startRow = findViewById(R.id.ll_start_time);
        endRow = findViewById(R.id.ll_end_time);
        startText = (TextView) findViewById(R.id.start_time);
        endText = (TextView) findViewById(R.id.end_time);

        startText.setOnClickListener(clickListener);
        endText.setOnClickListener(clickListener);
        startRow.setOnClickListener(clickListener);
        endRow.setOnClickListener(clickListener);

        // An intent that carried slots, even an empty map, opens the screen in slot mode.
        // Otherwise interval mode is shown. Both need the views looked up above.
        showSegment(slots != null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_session, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Lists one row per day in the slot map, with the day in bold followed by that day's slot
     * times.
     */
    public static class SlotsAdapter extends BaseAdapter {
        public ArrayList<Date> dates = new ArrayList<Date>();
        public final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        public DaySlotMap slots;
        
        public SlotsAdapter(DaySlotMap slots) {
            super();
            this.slots = slots;
            // Rows follow the key-set iteration order of the map as it was when the adapter was
            // built. Later changes to the map are not picked up.
            dates.addAll(slots.keySet());
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.list_item_date_slot, parent, false);
            }

            Date date = dates.get(position);
            List<Integer> slotList = (List<Integer>) slots.get(date);
            SpannableStringBuilder text = new SpannableStringBuilder();
            // The span end is text.length() - 1, taken after the trailing space is appended, so
            // the bold covers the day text but not the space. For example, a 5-character day plus
            // a space gives length 6, and the span covers characters 0 to 5.
            text.append(AppUtils.formatDay(date))
                .append(" ").setSpan(boldSpan, 0, text.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            text.append(context.getString(R.string.action_period_slots_time)).append(" ");
            int slotCount = 0;
            
            // A day with a null or empty slot list shows only the day and the label text, with no
            // times.
            if (slotList != null && !slotList.isEmpty()) {
                for (Integer slotId : slotList) {
                    // Puts ", " before every slot after the first. For slots [2, 3], each value is
                    // multiplied by CountryData.durationRatio before formatTime, and the output
                    // reads "time(2), time(3)".
                    if (slotCount > 0) {
                        text.append(", ");
                    }

                    slotCount++;
                    text.append(AppUtils.formatTime(slotId * CountryData.durationRatio));
                }
            }
            
            ((TextView) convertView.findViewById(R.id.action_slots)).setText(text);
            
            return convertView;
        }
    }
}
