/*
 * Shows a weekly work schedule as seven rows, Monday through Sunday, and opens editors when parts
 * of a row are tapped. Each row has a start time, an end time, the first break and a fixed-time
 * area. Row positions map to Calendar day values through toCalendarDayIndex, and dayCalendarValues
 * holds the same mapping as a table. getView reads each day's intervals from workSlots through
 * WorkSlots.BreakDetector and tags the clickable parts with the row position. onClick reads that
 * tag back and starts TimeChooseActivity or BreakTimeActivity for the day; the context must be an
 * Activity, since both use it to start activities for a result.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leeloostore.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import app.connection.ConnectionManager;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.FixedSlots;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.TimeChooseActivity;
import ru.dalvetix.screens.work_time_break.BreakTimeActivity;

/**
 * Графики работы
 */
public class WorkSlotsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Indexed by row position, 0 for Monday through 6 for Sunday.
     */
    public static final int[] dayNameResIds = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};

    /**
     * Calendar day value for each row position. Entry p equals toCalendarDayIndex(p), and it is
     * passed to the time chooser as the day and the request code.
     */
    public static final int[] dayCalendarValues = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    /**
     * FULL shows all three time areas, INTERVAL hides the fixed-time area and SLOTS hides the
     * start and end areas.
     */
    public enum DisplayMode {
        FULL, INTERVAL, SLOTS
    };

    public DisplayMode mode = DisplayMode.FULL;
    public boolean     editable = false;
    public Context     context;
    public LayoutInflater inflater;
    public WorkSlots workSlots;

    public WorkSlotsAdapter(Context context, WorkSlots workSlots, boolean editable, DisplayMode mode) {
        super();
        this.mode = mode;
        this.context = context;
        this.workSlots = workSlots;
        inflater = LayoutInflater.from(context);
        this.editable = editable;
    }

    /**
     * Переводит позицию в списке (0 — понедельник, 6 — воскресенье)
     * в значение дня недели Calendar (Calendar.MONDAY = 2, Calendar.SUNDAY = 1).
     */
    public final int toCalendarDayIndex(int input){
        // Worked values: position 0 gives 2, position 5 gives 7, and position 6 gives 8, which
        // wraps to 1.
        int result = input + 2;
        if (result > 7) result = result - 7; // Это условие проверяет на соответветсвие дням недели.
        return result;
    }

    @Override
    public int getCount() {
        // A null schedule shows no rows; otherwise there is one row per weekday.
        return workSlots == null ? 0 : 7;
    }

    @Override
    public Object getItem(int position) {
        return workSlots.getDayFirst(toCalendarDayIndex(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemHolder holder = null;


        // A recycled view without an ItemHolder tag is inflated again so that every row has a
        // holder.
        if(convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.operation_time_item, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        WorkSlots.BreakDetector helper = new WorkSlots.BreakDetector(workSlots.getDayList(toCalendarDayIndex(position)));

        int[] range = helper.getWorkRange();

        float startTime = range[0] * CountryData.ratio;
        float endTime = range[1] * CountryData.ratio;

        // A range whose end is not after its start, or that starts below zero, is shown as a day
        // off with the break line hidden.
        if (endTime <= startTime || startTime < 0) {

            holder.startTimeView.setText(R.string.day_off_schedule);
            holder.endTimeView.setText(R.string.day_off_schedule);
            holder.breakTimeView.setText(R.string.non_working_time_title);
            holder.breakTimeView.setVisibility(View.GONE);

        } else {
            holder.breakTimeView.setVisibility(View.GONE);
            holder.breakTimeView.setVisibility(View.VISIBLE);
            holder.startTimeView.setText(AppUtils.formatTime(startTime));
            holder.endTimeView.setText(AppUtils.formatTime(endTime));

            WeekDay firstBreak = helper.findFirstBreak();

            // With a first break the line shows its start and end, scaled by CountryData.ratio
            // like the range; without one it shows the generic non-working title.
            if (firstBreak != null) {
                String nonWorkingPeriod = convertView.getContext().getString(R.string.non_working_time_period, AppUtils.formatTime(firstBreak.start * CountryData.ratio), AppUtils.formatTime(firstBreak.end * CountryData.ratio));
                holder.breakTimeView.setText(nonWorkingPeriod);
            } else
                holder.breakTimeView.setText(R.string.non_working_time_title);
        }
        holder.weekDayView.setText(dayNameResIds[position]);
        // The mode check further down sets this layout's visibility again, so its final state
        // depends on mode only.
        holder.fixedLayout.setVisibility(editable ? View.VISIBLE : View.GONE);

        holder.startLayout.setTag(new SlotTag(position));
        holder.endLayout.setTag(new SlotTag(position));
        // The fixed-time layout is visible exactly when mode is not INTERVAL, and in that case it
        // always gets a tag, so onClick never reads a missing tag from a visible fixed-time
        // layout.
        if (editable || mode != DisplayMode.INTERVAL) {
            holder.fixedLayout.setTag(new SlotTag(position));
        }
        holder.breakTimeView.setTag(new SlotTag(position));

        holder.startLayout.setVisibility(mode != DisplayMode.SLOTS ? View.VISIBLE : View.GONE);
        holder.endLayout.setVisibility(mode != DisplayMode.SLOTS ? View.VISIBLE : View.GONE);
        holder.fixedLayout.setVisibility(mode != DisplayMode.INTERVAL ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public final void openTimeChooser(TimeChooseActivity.TimeChooseType timeChooseType, int startValue, int dayPosition, int endValue) {
        Intent intent = new Intent(context,  TimeChooseActivity.class);
        intent.putExtra("type_work_slot", true);
        intent.putExtra("time_choose_type", timeChooseType.ordinal());
        // Fixed slots for the day are attached only outside customer mode, and only when the
        // schedule holds slots for that Calendar day value.
        if(!SalonApp.instance.isCustomer() && GlobalData.getInstance().getMaster() != null) {
            FixedSlots freeSlots = GlobalData.getInstance().getCurrentEmployee().public_work_slots;
            if (freeSlots != null && freeSlots.getDaySlots(dayPosition) != null) {
                intent.putExtra("fixed_time", (Serializable) freeSlots.getDaySlots(dayPosition));
            }
        }


        // Both bounds divide a value by CountryData.ratio: dayStart for the start and 24.0 for the
        // end. This is the inverse of the multiplication used to display slot values, and the
        // results are rounded to whole slot values.
        int startTime = Math.round(CountryData.dayStart / CountryData.ratio);
        int endTime = Math.round( 24.0F  / CountryData.ratio );

        switch (timeChooseType) {
            case StartSlot:
                // For a start slot, a nonzero endValue caps the choices so that the picked start
                // stays below the current end.
                endTime = endValue == 0 ? endTime : endValue;
                break;
            case EndSlot:
                intent.putExtra("start_time", startValue * CountryData.ratio);
                break;
            case FixedTime:
                intent.putExtra("start_time", startValue * CountryData.ratio);
                intent.putExtra("end_time", endValue * CountryData.ratio);
                break;
        }

        // Each slot value from startTime up to endTime minus one becomes a choice.
        ArrayList<Integer> minutes = new ArrayList<>(endTime - startTime);
        for (int i = startTime; i < endTime; i++)
            minutes.add(i);

        // The list is sent as "free_slots". The Calendar day value doubles as the request code, so
        // the result can be matched to its day.
        intent.putExtra("free_slots", minutes);
        ((Activity) context).startActivityForResult(intent, dayPosition);
    }

    @Override
    public void onClick(View view) {

        // Every edit needs a connection, so an offline tap ends with a toast before any tag is
        // read.
        if (!ConnectionManager.instance.isOnline()) {
            AppUtils.showToast(context, R.string.available_online_only);
            return;
        }
        SlotTag tag = (SlotTag)view.getTag();
        ArrayList<WeekDay> workSlot = workSlots.getDayList(toCalendarDayIndex(tag.position));
        WorkSlots.BreakDetector helper = new WorkSlots.BreakDetector(workSlot);
        switch(view.getId()) {
            case R.id.ll_start_time:
                // Start editing is bounded by the first interval's end. End editing passes the
                // last interval's start with endValue 0, and the fixed-time case passes the whole
                // work range.
                openTimeChooser(TimeChooseActivity.TimeChooseType.StartSlot,  helper.getFirstInterval().start, dayCalendarValues[tag.position], helper.getFirstInterval().end);
                break;
            case R.id.ll_end_time:
                openTimeChooser(TimeChooseActivity.TimeChooseType.EndSlot, helper.getLastInterval().start, dayCalendarValues[tag.position], 0);
                break;

            case R.id.ll_fixed_time:
                int[] range = helper.getWorkRange();
                openTimeChooser(TimeChooseActivity.TimeChooseType.FixedTime, range[0], dayCalendarValues[tag.position], range[1]);
                break;

            case R.id.break_time:
                // Breaks are edited in their own activity, which gets the Calendar day value and
                // the day's interval list.
                BreakTimeActivity.startBreakTime((Activity) context, toCalendarDayIndex(tag.position), workSlots.getDayList(toCalendarDayIndex(tag.position)), 4294);
                break;
        }
    }

    public class SlotTag {

       /**
        * Row position 0 to 6, not a Calendar value; onClick converts it.
        */
       public  int position;

        public SlotTag(int position) {
            this.position = position;
        }
    }

    public class ItemHolder {
        public TextView startTimeView;
        public TextView breakTimeView;
        public TextView endTimeView;
        public TextView weekDayView;
        public LinearLayout startLayout;
        public LinearLayout endLayout;
        public LinearLayout fixedLayout;

        public ItemHolder(View view){
            startTimeView = (TextView) view.findViewById(R.id.start_time);
            endTimeView = (TextView) view.findViewById(R.id.end_time);
            weekDayView = (TextView) view.findViewById(R.id.tv_name_week_day);
            TextView fixedTimeView = (TextView) view.findViewById(R.id.fixed_time);
            breakTimeView = (TextView) view.findViewById(R.id.break_time);
            startLayout = (LinearLayout) view.findViewById(R.id.ll_start_time);
            endLayout = (LinearLayout) view.findViewById(R.id.ll_end_time);
            fixedLayout = (LinearLayout) view.findViewById(R.id.ll_fixed_time);
            // Listeners are attached once per inflated row, and each click is routed through the
            // SlotTag that getView sets on the view.
            startLayout.setOnClickListener(WorkSlotsAdapter.this);
            endLayout.setOnClickListener(WorkSlotsAdapter.this);
            fixedLayout.setOnClickListener(WorkSlotsAdapter.this);
            breakTimeView.setOnClickListener(WorkSlotsAdapter.this);
        }
    }
}
