/*
 * Shows integer time slots in a RecyclerView and lets the user toggle slots in and out of a shared
 * selected list. Each slot is multiplied by CountryData.ratio and then formatted for display. When
 * the slot list is empty, the adapter reports a single row of view type -1. That row inflates a
 * placeholder showing a progress bar while loading is true, and an empty message otherwise.
 * updateTimes swaps in new data, merges the selected slots into the time list and redraws. Row
 * clicks edit selectedTimes in place, so whoever holds that same list object sees the changes.
 */
package app.schedule.reminder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.Collections;
import java.util.List;

import app.util.AppUtils;
import app.util.CountryData;

/**
 * Адаптер для списка слотов с таймингом
 */
public class TimeSlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read only when the placeholder row is bound, so changing it has no visible effect until the
     * adapter rebinds, for example through updateTimes.
     */
    public boolean loading = true;
    public List<Integer> times;
    /**
     * Must be non-null before the first bind, because onBindViewHolder calls contains on it
     * without a check; row clicks add and remove values here directly.
     */
    public List<Integer> selectedTimes;

    public TimeSlotAdapter(List<Integer> times, List<Integer> selectedTimes){

        this.times = times;
        this.selectedTimes = selectedTimes;
    }

    /**
     * When selectedTimes is non-null, times must be mutable, because missing selected values are
     * appended to it before sorting. Example: times [600, 540] with selected [480] becomes [480,
     * 540, 600]. With a null selectedTimes the previous selection is kept and times is left in the
     * given order.
     */
    public void updateTimes(List<Integer> times, List<Integer> selectedTimes) {
        this.times = times;

        if (selectedTimes != null) {
            this.selectedTimes = selectedTimes;
            for (Integer selectedTime : selectedTimes) {
                if (!times.contains(selectedTime)) {
                    times.add(selectedTime);
                }
            }
            Collections.sort(times);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports one row even with no slots, so the placeholder can be shown: 0 slots gives a
        // count of 1, and 3 slots give 3.
        return times.size() > 0 ? times.size(): 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(times.size() == 0){
            // -1 marks the placeholder; onCreateViewHolder branches on this value, and real rows
            // keep the default type from super.
            return -1;
        }else{
           return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TimeSlotViewHolder) {
            final TimeSlotViewHolder timeSlotViewHolder = (TimeSlotViewHolder) holder;
            // Kept on the holder so the click listener reads the slot bound at this moment rather
            // than a position captured in a closure.
            timeSlotViewHolder.time = times.get(position);

            timeSlotViewHolder.timeText.setText(String.valueOf(
                    AppUtils.formatTime(times.get(position) * CountryData.ratio)));



            int unavailableVisibility = View.GONE;

            // Selected slots show the unavailable label and are drawn in the selected state.
            if(selectedTimes.contains(timeSlotViewHolder.time)){
                unavailableVisibility = View.VISIBLE;
            }

            timeSlotViewHolder.unavailableText.setVisibility(unavailableVisibility);
            timeSlotViewHolder.itemView.setSelected(selectedTimes.contains(timeSlotViewHolder.time));

            // The listener changes the view state directly instead of notifying the adapter, so
            // the label and selection change without a rebind. remove(time) removes by value, not
            // by index, because time is an Integer object.
            timeSlotViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedTimes.contains(timeSlotViewHolder.time)){
                        v.setSelected(false);
                        selectedTimes.remove(timeSlotViewHolder.time);
                        timeSlotViewHolder.unavailableText.setVisibility(View.GONE);
                    }else{
                        v.setSelected(true);
                        selectedTimes.add(timeSlotViewHolder.time);
                        timeSlotViewHolder.unavailableText.setVisibility(View.VISIBLE);
                    }
                }
            });


        }

        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;

            // Exactly one of the progress bar and the empty text is visible, depending on loading.
            emptyViewHolder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            emptyViewHolder.emptyText.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == -1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_slots_view, parent, false);
            return new EmptyViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_time_single_schedule_reminder, parent, false);
            return new TimeSlotViewHolder(view);
        }
    }

    /**
     * Holds the time text, the unavailable label and the slot value currently bound to this row.
     */
    public class TimeSlotViewHolder extends RecyclerView.ViewHolder
    {
        public final View itemView;

        public final TextView timeText;
        public final TextView unavailableText;
        public Integer time;

        public TimeSlotViewHolder(View view)
        {
            super(view);

            this.itemView = view;
            this.timeText = (TextView) view.findViewById(R.id.time_single);
            this.unavailableText = (TextView) view.findViewById(R.id.unavailable);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView emptyText;
        public ProgressBar progressBar;


        public EmptyViewHolder(View v) {
            super(v);

            emptyText = (TextView) v.findViewById(R.id.empty);
            progressBar = (ProgressBar) v.findViewById(com.facebook.R.id.progress_bar);
        }
    }
}
