/*
 * Lays out selectable time slots in sections of rows, four slots per row, for a sectioned header
 * list. The caller fills headers, sectionCounts and times, and sets mode, busyTimes, selectedTimes
 * and listener. Each section's slots are found by matching its header text against the morning,
 * noonday and evening strings and scanning times for that hour band. Any other header becomes a
 * single day-off row. A click on a busy slot shows a hint; in FixedTime mode it toggles the slot
 * in selectedTimes, and otherwise it passes the time to the listener. Header and row views are
 * inflated anew on every call, and convertView is never reused.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.applidium.headerlistview.SectionAdapter;
import com.leeloostore.R;

import java.util.ArrayList;

import app.util.AppUtils;

import ru.dalvetix.screens.TimeChooseActivity;

public class TimeSlotAdapter extends SectionAdapter implements View.OnClickListener {

    /**
     * Receives the tapped time outside FixedTime mode; the day-off cell reports -1.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(float time);
    }

    public LayoutInflater inflater = null;
    public Context context = null;

    /**
     * Rows per section, indexed like headers. numberOfSections follows its size, so headers needs
     * at least as many entries.
     */
    public ArrayList<Integer> sectionCounts = new ArrayList<>();

    /**
     * All slot times. The band scans in getRowView take the first match, so they rely on ascending
     * order.
     */
    public ArrayList<Float> times = new ArrayList<>();
    public ArrayList<String> headers = new ArrayList<>();
    public TimeChooseActivity.TimeChooseType mode = TimeChooseActivity.TimeChooseType.StartSlot;
    /**
     * Times toggled on in FixedTime mode. They are shown checked when a row is bound.
     */
    public ArrayList<Float> selectedTimes = new ArrayList<>();
    /**
     * Slots in this list are marked selected while binding, and onClick refuses them with a hint.
     */
    public ArrayList<Float> busyTimes = new ArrayList<>();
    /**
     * Read only by the day-off row, which becomes GONE when this is false.
     */
    public boolean visible = true;
    public OnTimeSelectedListener listener;

    public TimeSlotAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        // Two header view types are declared, but every section reports type 1.
        return 2;
    }

    @Override
    public int numberOfSections() {
        return sectionCounts.size();
    }

    @Override
    public int getSectionHeaderItemViewType(int groupPosition) {
        return 1;
    }

    @Override
    public int numberOfRows(int groupPosition) {
        // Groups past the end of sectionCounts report no rows.
        if (groupPosition >= sectionCounts.size()) return 0;
        return sectionCounts.get(groupPosition);
    }

    @Override
    public boolean hasSectionHeaderView(int groupPosition) {
        // The first section never shows a header view.
        return groupPosition != 0;
    }

    @Override
    public Object getRowItem(int groupPosition, int childPosition) {
        // Sums the row counts of earlier sections and adds four times the row index. With
        // sectionCounts [3, 2], section 1 row 1 gives 3 + 1 * 4 = 7.
        int count = 0;
        for (int i = 0; i < groupPosition; i++) {
            count += sectionCounts.get(i);
        }
        return count + childPosition * 4;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        // Inflated without a parent, so the layout root's layout parameters are not applied.
        View view = inflater.inflate(context.getResources().getLayout(R.layout.list_item_time_choose_header), null);
        TextView headerText = (TextView)view.findViewById(R.id.text);
        String item = (String)headers.get(groupPosition);
        headerText.setText(item);
        return view;
    }

    @Override
    public View getRowView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        View view = inflater.inflate(context.getResources().getLayout(R.layout.list_item_time), null);
        // the section's slots run from rangeFrom up to rangeTo (exclusive)
        int rangeFrom = 0;
        int rangeTo = times.size();
        // Morning covers [0, 13). With times [9, 10, 13.5, 20], rangeFrom is 0 and rangeTo is 2.
        if (headers.get(groupPosition).equals(context.getString(R.string.morning))) {
            for (int i = 0; i < times.size(); i++) {
                if (times.get(i) >= 0 && times.get(i) < 13) {
                    rangeFrom = i;
                    break;
                }
            }
            for (int i = rangeFrom; i < times.size(); i++) {
                if (times.get(i) >= 13) {
                    rangeTo = i;
                    break;
                }
            }
        }
        else if (headers.get(groupPosition).equals(context.getString(R.string.noonday))) {
            // Noonday covers [13, 19). If no slot is in the band, rangeFrom stays 0 and the scan
            // starts from the list head.
            for (int i = 0; i < times.size(); i++) {
                if (times.get(i) >= 13 && times.get(i) < 19) {
                    rangeFrom = i;
                    break;
                }
            }
            for (int i = rangeFrom; i < times.size(); i++) {
                if (times.get(i) >= 19) {
                    rangeTo = i;
                    break;
                }
            }
        }
        else if (headers.get(groupPosition).equals(context.getString(R.string.evening))) {
            // Evening runs from the first slot at 19 or later to the end of the list.
            for (int i = 0; i < times.size(); i++) {
                if (times.get(i) >= 19) {
                    rangeFrom = i;
                    break;
                }
            }
        }
        else {
            // Any other header yields one day-off cell tagged -1, so a click reports -1. In
            // FixedTime mode even that cell is hidden.
            TextView timeView = (TextView)view.findViewById(R.id.time1);
            timeView.setText(R.string.day_off);
            timeView.setTag(Float.valueOf(-1));
            timeView.setOnClickListener(this);
            view.findViewById(R.id.time2).setVisibility(View.GONE);
            view.findViewById(R.id.time3).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.time4).setVisibility(View.INVISIBLE);
            if (mode == TimeChooseActivity.TimeChooseType.FixedTime) {
                timeView.setVisibility(View.GONE);
                view.findViewById(R.id.time3).setVisibility(View.GONE);
                view.findViewById(R.id.time4).setVisibility(View.GONE);
            }
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            return view;
        }
        // each row shows up to four slots
        int rowStart = rangeFrom + childPosition * 4;
        ArrayList<Float> group = new ArrayList<Float>();
        for (int i = rowStart; i < rowStart + 4 && i < rangeTo; i++) {
            group.add(times.get(i));
        }
        TextView timeView = (TextView)view.findViewById(R.id.time1);
        // setSelected marks a busy cell for onClick. A selected time is checked only in FixedTime
        // mode and only if the cell is a CheckedTextView.
        if (group.size() > 0) {
            float time = group.get(0);
            if (busyTimes.contains(time)) {
                timeView.setSelected(true);
            }
            else {
                if (selectedTimes.contains(time) && timeView instanceof android.widget.CheckedTextView) {
                    if (mode == TimeChooseActivity.TimeChooseType.FixedTime) {
                        ((android.widget.CheckedTextView)timeView).setChecked(true);
                    }
                }
            }
            timeView.setText(AppUtils.formatTime(time));
            timeView.setTag(Float.valueOf(time));
            timeView.setOnClickListener(this);
        }
        else {
            // INVISIBLE keeps the empty cell's width, so the columns line up across rows.
            timeView.setVisibility(View.INVISIBLE);
        }
        timeView = (TextView)view.findViewById(R.id.time2);
        // Same binding as the first cell, using the group's second slot.
        if (group.size() > 1) {
            float time = group.get(1);
            if (busyTimes.contains(time)) {
                timeView.setSelected(true);
            }
            else {
                if (selectedTimes.contains(time) && timeView instanceof android.widget.CheckedTextView) {
                    if (mode == TimeChooseActivity.TimeChooseType.FixedTime) {
                        ((android.widget.CheckedTextView)timeView).setChecked(true);
                    }
                }
            }
            timeView.setText(AppUtils.formatTime(time));
            timeView.setTag(Float.valueOf(time));
            timeView.setOnClickListener(this);
        }
        else {
            timeView.setVisibility(View.INVISIBLE);
        }
        timeView = (TextView)view.findViewById(R.id.time3);
        // Same binding, using the third slot.
        if (group.size() > 2) {
            float time = group.get(2);
            if (busyTimes.contains(time)) {
                timeView.setSelected(true);
            }
            else {
                if (selectedTimes.contains(time) && timeView instanceof android.widget.CheckedTextView) {
                    if (mode == TimeChooseActivity.TimeChooseType.FixedTime) {
                        ((android.widget.CheckedTextView)timeView).setChecked(true);
                    }
                }
            }
            timeView.setText(AppUtils.formatTime(time));
            timeView.setTag(Float.valueOf(time));
            timeView.setOnClickListener(this);
        }
        else {
            timeView.setVisibility(View.INVISIBLE);
        }
        timeView = (TextView)view.findViewById(R.id.time4);
        // Same binding, using the fourth slot.
        if (group.size() > 3) {
            float time = group.get(3);
            if (busyTimes.contains(time)) {
                timeView.setSelected(true);
            }
            else {
                if (selectedTimes.contains(time) && timeView instanceof android.widget.CheckedTextView) {
                    if (mode == TimeChooseActivity.TimeChooseType.FixedTime) {
                        ((android.widget.CheckedTextView)timeView).setChecked(true);
                    }
                }
            }
            timeView.setText(AppUtils.formatTime(time));
            timeView.setTag(Float.valueOf(time));
            timeView.setOnClickListener(this);
        }
        else {
            timeView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Busy cells were marked selected while binding, so they only show the hint.
        if (v.isSelected()) {
            Toast.makeText(context, R.string.fixed_time_disabled_hint, Toast.LENGTH_LONG).show();
        }
        else {
            // The tag holds the slot time, or -1 for the day-off cell.
            float time = ((Float)v.getTag()).floatValue();
            if (mode != TimeChooseActivity.TimeChooseType.FixedTime) {
                // listener must be set before any click outside FixedTime mode.
                listener.onTimeSelected(time);
            }
            else {
                // contains and remove compare boxed Float values with equals, so this removes the
                // matching time rather than an index.
                if (selectedTimes.contains(Float.valueOf(time))) {
                    ((android.widget.CheckedTextView)v).setChecked(false);
                    selectedTimes.remove(Float.valueOf(time));
                }
                else {
                    ((android.widget.CheckedTextView)v).setChecked(true);
                    // The cell's checked state and selectedTimes are updated together, which keeps
                    // them in step until the next bind.
                    selectedTimes.add(time);
                }
            }
        }
    }
}
