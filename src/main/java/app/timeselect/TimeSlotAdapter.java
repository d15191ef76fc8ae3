/*
 * Lists the still-open slots of one day as a RecyclerView column. The constructor builds
 * availableSlots once, keeping each slot index 0 to 95 whose date from AppUtils.getSlotDate lies
 * after the construction time, and list positions map onto those indices. With no slots left a
 * single placeholder row shows either a progress bar or an empty text depending on isLoading.
 * Tapping a slot reports the adapter's startDate and the slot index to the listener.
 */
package app.timeselect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.AppUtils;
import app.util.CountryData;

public class TimeSlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Date startDate = new Date();
    public ThreeDaysTimeSelectionFragment.OnTimeSelectedListener listener;

    /**
     * Only read when the placeholder is bound; it starts true, so the placeholder shows the
     * progress bar until this is set false and the row is rebound.
     */
    public boolean isLoading = true;

    /**
     * Holds slot indices in ascending order, not positions: if slots 0 to 39 are already past at
     * construction, it holds 40 to 95 and position 0 maps to slot 40.
     */
    public List<Integer> availableSlots;

    public TimeSlotAdapter(Date fromDate, ThreeDaysTimeSelectionFragment.OnTimeSelectedListener listener) {
        super();
        startDate = fromDate;
        availableSlots = new ArrayList<>();

        // Keep only the slots that start after now
        Date compareDate = new Date();
        for (int i = 0; i < 96; i++) {
            // Strict comparison: a slot starting exactly at the construction moment is dropped.
            if (compareDate.compareTo(AppUtils.getSlotDate(fromDate, i)) < 0) availableSlots.add(i);
        }

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, so the placeholder has a position to be drawn at.
        return availableSlots.size() > 0 ? availableSlots.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the placeholder; every other row keeps the default type, which
        // onCreateViewHolder turns into a time row.
        if (availableSlots.size() == 0) return -1;
        else return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int posn) {
        // Dispatch is by holder class, so each holder kind binds itself.
        if (holder instanceof TimeViewHolder) ((TimeViewHolder) holder).bind(posn);
        if (holder instanceof EmptyViewHolder) ((EmptyViewHolder) holder).bind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_slots_view, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_time_single, parent, false);
            return new TimeViewHolder(view);
        }
    }

    public class TimeViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView timeText;
        public Integer slotIndex;

        public TimeViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.timeText = (TextView) this.rootView.findViewById(R.id.time_single);
        }

        void bind(int posn) {
            // Stored on the holder so the click listener, replaced on each bind, reports the slot
            // currently shown after recycling.
            this.slotIndex = availableSlots.get(posn);
            // The shown time is the slot index multiplied by CountryData.ratio and then formatted
            // by AppUtils.formatTime.
            this.timeText.setText(String.valueOf(AppUtils.formatTime(availableSlots.get(posn) * CountryData.ratio)));

            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a tap does nothing.
                    if (listener != null)
                        listener.onSlotSelected(startDate, slotIndex);
                }
            });
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView emptyText;
        public ProgressBar progressBar;

        public EmptyViewHolder(View view) {
            super(view);
            this.emptyText = (TextView) view.findViewById(R.id.empty);
            this.progressBar = (ProgressBar) view.findViewById(com.facebook.R.id.progress_bar);
        }

        void bind() {
            // Exactly one of the progress bar and the empty text is visible at a time.
            this.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            this.emptyText.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
    }
}
