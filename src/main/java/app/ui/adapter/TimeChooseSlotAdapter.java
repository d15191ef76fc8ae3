/*
 * Lays out a day's time slots for TimeChooseActivity as a sectioned grid with four cells per row.
 * setTimes sorts the float times into day-off (negative), morning (below 13), noonday (below 19)
 * and evening buckets. It keeps one label per non-empty bucket and turns counts into row counts,
 * so section index, label and row count stay aligned. getRowView finds each section's contiguous
 * run of times by its label and fills up to four cells. Clicks either report one time to the
 * listener or, in FixedTime mode, toggle it in selectedTimes.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.ListIterator;

import app.util.AppUtils;

import ru.dalvetix.screens.TimeChooseActivity;

public class TimeChooseSlotAdapter extends SectionAdapter implements View.OnClickListener {

    public LayoutInflater inflater = null;
    public Context context = null;
    /**
     * While setTimes runs, this holds slot counts per bucket. Afterwards it holds the row counts
     * of the non-empty sections only, in the same order as headerLabels.
     */
    public ArrayList<Integer> slotCounts = new ArrayList<>();
    /**
     * Every slot value of the day. The slicing in getRowView expects ascending order, so that each
     * bucket forms one contiguous run.
     */
    public ArrayList<Float> times = new ArrayList<>();
    /**
     * One label per non-empty bucket. The day-off bucket gets an empty string, which getRowView
     * treats as the day-off row.
     */
    public ArrayList<String> headerLabels = new ArrayList<>();
    public TimeChooseActivity.TimeChooseType mode = TimeChooseActivity.TimeChooseType.StartSlot;
    /**
     * Times checked in FixedTime mode, held as Float values and matched with equals.
     */
    public ArrayList<Float> selectedTimes = new ArrayList<>();
    /**
     * Must be set before any click outside FixedTime mode, because onClick calls it without a null
     * check.
     */
    public OnSlotClickListener listener;
    /**
     * When false, the day-off row is hidden; slot rows are unaffected.
     */
    public boolean available = true;

    public TimeChooseSlotAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setTimes(ArrayList<Float> times) {
        this.times = times;
        slotCounts.clear();
        headerLabels.clear();
        slotCounts.add(0);
        slotCounts.add(0);
        slotCounts.add(0);
        slotCounts.add(0);
        for (float time : times) {
            if(time < 0){
                slotCounts.set(0, slotCounts.get(0) + 1);
            }else if(time < 13){
                slotCounts.set(1, slotCounts.get(1) + 1);
            }else if(time < 19){
                slotCounts.set(2, slotCounts.get(2) + 1);
            }else if(time >= 19){
                slotCounts.set(3, slotCounts.get(3) + 1);
            }
        }

        // Example: times 9, 10, 11, 12 and 13.5 give counts 0, 4, 1, 0 and the labels morning and
        // noonday.
        if (slotCounts.get(0) != 0) headerLabels.add("");
        if (slotCounts.get(1) != 0) headerLabels.add(context.getString(R.string.morning));
        if (slotCounts.get(2) != 0) headerLabels.add(context.getString(R.string.noonday));
        if (slotCounts.get(3) != 0) headerLabels.add(context.getString(R.string.evening));

        // Turn the slot count of each section into its number of rows, four slots per row
        for(int i = slotCounts.size() - 1; i >= 0; i--){
            if (slotCounts.get(i) != 0) {
                // Ceiling division: 4 slots give 1 row and 5 give 2. In the example, morning's 4
                // becomes 1 and noonday's 1 becomes 1.
                int delta = slotCounts.get(i) / 4;
                if (slotCounts.get(i) % 4 > 0){
                    delta++;
                }
                slotCounts.set(i, delta);
            }
        }

        // Dropping empty buckets leaves row counts 1, 1 in the example, matching the two labels by
        // index.
        for(ListIterator<Integer> iterator = slotCounts.listIterator(); iterator.hasNext(); ) {
            if(iterator.next() == 0) {
                iterator.remove();
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        // Two header view types are declared, though every header reports type 1.
        return 2;
    }

    @Override
    public int numberOfSections() {
        return slotCounts.size();
    }

    @Override
    public int getSectionHeaderItemViewType(int section) {
        return 1;
    }

    @Override
    public Object getRowItem(int section, int ri) {
        // Sums the row counts of earlier sections and adds four per row. For example, with row
        // counts 1 and 2 before section 2, row 1 gives 4 + 3 = 7.
        int x = 0;
        for (int i = 0; i < section; i++) {
            x += slotCounts.get(i);
        }

        return (ri * 4) + x;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        // Section 0 never shows a header, whatever bucket it holds. In the example, the morning
        // label would not be displayed.
        return section != 0;
    }

    @Override
    public int numberOfRows(int sectionIndex) {
        // Out-of-range sections report no rows instead of throwing.
        if(sectionIndex >= slotCounts.size()) return 0;
        return slotCounts.get(sectionIndex);
    }

    @Override
    public View getRowView(int section, int row, View convertView,
                           ViewGroup parent) {
        View rowView = inflater.inflate(context.getResources().getLayout(
                R.layout.list_item_time), null);

        // By default the slice covers all of times; each branch narrows it to the bucket named by
        // this section's label.
        int minIndex = 0;
        int maxIndex = times.size();

        // The branch is chosen by comparing the section's label with the localized strings. The
        // empty day-off label matches none and falls through to the else.
        if (headerLabels.get(section).equals(context.getString(R.string.morning))) {
            for (int i = 0; i < times.size(); i++) {
                if (times.get(i) >= 0 && times.get(i) < 13) {
                    minIndex = i;
                    break;
                }
            }

            // Searches from minIndex for the first time at 13 or later, which ends the morning
            // run. If none is found, the run reaches the end of the list.
            for (int i = minIndex; i < times.size(); i++) {
                if (times.get(i) >= 13) {
                    maxIndex = i;
                    break;
                }
            }
        } else if (headerLabels.get(section).equals(context.getString(R.string.noonday))) {
            for (int i = 0; i < times.size(); i++) {
                if (times.get(i) >= 13 && times.get(i) < 19) {
                    minIndex = i;
                    break;
                }
            }

            for (int i = minIndex; i < times.size(); i++) {
                if (times.get(i) >= 19) {
                    maxIndex = i;
                    break;
                }
            }
        } else if (headerLabels.get(section).equals(context.getString(R.string.evening))) {
            // The evening run goes from the first time at 19 or later to the end of the list.
            for (int i = 0; i < times.size(); i++) {
                if(times.get(i) >= 19){
                    minIndex = i;
                    maxIndex = times.size();
                    break;
                }
            }
        } else {
            // Day-off row: a single cell showing the day_off text, tagged -1, so a click reports a
            // negative time like the day-off bucket's values.
            TextView time1 = (TextView) rowView.findViewById(R.id.time1);
            time1.setText(R.string.day_off);
            time1.setTag(-1f);
            time1.setOnClickListener(this);

            rowView.findViewById(R.id.time2).setVisibility(View.GONE);
            rowView.findViewById(R.id.time3).setVisibility(View.INVISIBLE);
            rowView.findViewById(R.id.time4).setVisibility(View.INVISIBLE);

            // FixedTime mode hides the day-off cell too, which leaves an empty row.
            if (mode == TimeChooseActivity.TimeChooseType.FixedTime) {
                time1.setVisibility(View.GONE);
                rowView.findViewById(R.id.time3).setVisibility(View.GONE);
                rowView.findViewById(R.id.time4).setVisibility(View.GONE);
            }

            rowView.setVisibility(available ? View.VISIBLE : View.GONE);

            return rowView;
        }

        // Create child list which used in current row
        ArrayList<Float> rowTimes = new ArrayList<Float>();
        // Example: with minIndex 2 and maxIndex 7, row 1 gives i = 6 and rowEnd = 10. maxIndex
        // stays 7, so a single time fills this row.
        int i = minIndex + row * 4;
        int rowEnd = i + 4;
        if (rowEnd <= maxIndex) maxIndex = rowEnd;
        while (i < maxIndex) {
            rowTimes.add(times.get(i));
            i++;
        }

        TextView time1 = (TextView) rowView.findViewById(R.id.time1);
        // Each cell is filled only if the slice reaches it; otherwise it is made INVISIBLE, which
        // keeps its space so the columns stay aligned.
        if (rowTimes.size() > 0) {
            float time1InOut = rowTimes.get(0);
            // A cell is pre-checked only in FixedTime mode, and only if the layout made it a
            // CheckedTextView.
            if (selectedTimes.contains(time1InOut)
                    && (time1 instanceof CheckedTextView)
                    && mode == TimeChooseActivity.TimeChooseType.FixedTime) {
                ((CheckedTextView) time1).setChecked(true);
            }

            time1.setText(AppUtils.formatTime(time1InOut));
            // The tag carries the float that onClick reads back.
            time1.setTag(time1InOut);
            time1.setOnClickListener(this);
        }else time1.setVisibility(View.INVISIBLE);

        TextView time2 = (TextView) rowView.findViewById(R.id.time2);
        if (rowTimes.size() > 1) {
            float time2InOut = rowTimes.get(1);
            if (selectedTimes.contains(time2InOut)
                    && (time2 instanceof CheckedTextView)
                    && mode == TimeChooseActivity.TimeChooseType.FixedTime) {
                ((CheckedTextView) time2).setChecked(true);
            }

            time2.setText(AppUtils.formatTime(time2InOut));
            time2.setTag(time2InOut);
            time2.setOnClickListener(this);
        }else time2.setVisibility(View.INVISIBLE);

        TextView time3 = (TextView) rowView.findViewById(R.id.time3);
        if (rowTimes.size() > 2) {
            float time3InOut = rowTimes.get(2);
            if (selectedTimes.contains(time3InOut)
                    && (time3 instanceof CheckedTextView)
                    && mode == TimeChooseActivity.TimeChooseType.FixedTime) {
                ((CheckedTextView) time3).setChecked(true);
            }

            time3.setText(AppUtils.formatTime(time3InOut));
            time3.setTag(time3InOut);
            time3.setOnClickListener(this);
        }else time3.setVisibility(View.INVISIBLE);

        TextView time4 = (TextView) rowView.findViewById(R.id.time4);
        if (rowTimes.size() > 3) {
            float time4InOut = rowTimes.get(3);
            if (selectedTimes.contains(time4InOut)
                    && (time4 instanceof CheckedTextView)
                    && mode == TimeChooseActivity.TimeChooseType.FixedTime) {
                ((CheckedTextView) time4).setChecked(true);
            }

            time4.setText(AppUtils.formatTime(time4InOut));
            time4.setTag(time4InOut);
            time4.setOnClickListener(this);
        }else time4.setVisibility(View.INVISIBLE);

        return rowView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View rowView = inflater.inflate(context.getResources().getLayout(
                R.layout.list_item_time_choose_header), null);

        TextView textView = (TextView) rowView.findViewById(R.id.text);
        // Labels are read by section index; this lines up because setTimes removed empty buckets
        // from both lists.
        textView.setText(headerLabels.get(section));
        return rowView;
    }

    @Override
    public void onClick(View v) {
        // The tag holds a Float set in getRowView, which is unboxed here.
        float item = (float) v.getTag();
        if (mode != TimeChooseActivity.TimeChooseType.FixedTime) {
            listener.onSlotClick(item);
        } else {
            // FixedTime mode toggles membership. The view is cast to CheckedTextView, so the row
            // layout must use that type for its cells.
            if (selectedTimes.contains(item)) {
                ((CheckedTextView) v).setChecked(false);
                // The float argument boxes to Float, so this calls remove(Object) and removes by
                // value, not by index.
                selectedTimes.remove(item);
            } else {
                ((CheckedTextView) v).setChecked(true);
                selectedTimes.add(item);
            }
        }
    }

    public interface OnSlotClickListener {
        void onSlotClick(float time);
    }
}
