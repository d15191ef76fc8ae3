/*
 * Lists the time slots of one date in a RecyclerView and reports a tapped slot, with the date, to
 * a listener. Slot values are integers multiplied by CountryData.ratio before formatting. When the
 * slot list is empty the adapter still reports one row with view type -1. onCreateViewHolder turns
 * that row into a placeholder showing either a progress bar or an empty message, depending on
 * loading.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.Date;
import java.util.List;

import app.client.ui.ThreeDaysFragment;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.screens.ThreeDaysActivity;

/** Адаптер слотов времени на выбранную дату */
public class DayTimeSlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    public List<Integer> slots;

    public ThreeDaysFragment.OnDaySelectedListener slotListener;
    public Date selectedDate = new Date();
    /**
     * Starts true, so an empty list first shows the progress bar; when false the placeholder shows
     * its empty text instead.
     */
    public boolean loading = true;
    
    public DayTimeSlotAdapter(Date selectedDate, List<Integer> minutes, ThreeDaysFragment.OnDaySelectedListener slotListener) {
        this.selectedDate = selectedDate;
        this.slots = minutes;
        this.slotListener = slotListener;
    }
 
        @Override
    public int getItemCount() {
        // Never returns 0: an empty list yields the single placeholder row at position 0.
        return slots.size() > 0 ? slots.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the placeholder; otherwise the default type is returned, which
        // onCreateViewHolder treats as a slot row.
        if (slots.size() == 0)
            return -1;
        return super.getItemViewType(position);
    }

    public class SlotViewHolder extends RecyclerView.ViewHolder {

        public final View slotRoot;
        public final TextView timeText;
        public final TextView discountText;
        public Integer slotTime;

        public SlotViewHolder(View view) {
            super(view);
            slotRoot = view;
            timeText = (TextView) view.findViewById(R.id.time_single);
            discountText = (TextView) view.findViewById(R.id.discount);
        }


    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        
        public ProgressBar progressBar;
        public TextView emptyText;
        
        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.empty);
            progressBar =(ProgressBar) itemView.findViewById(com.facebook.R.id.progress_bar);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        if (holder instanceof SlotViewHolder) {

            final SlotViewHolder slotViewHolder = (SlotViewHolder) holder;
            // Slot holders are only created while slots is non-empty, so position indexes a real
            // slot. The value is kept on the holder for the click handler.
            slotViewHolder.slotTime = slots.get(position);
            String formattedTime = AppUtils.formatTime((float)slots.get(position) * CountryData.ratio);
            slotViewHolder.timeText.setText(String.valueOf(formattedTime));
            // Discount marks are decided only when the row's context is ThreeDaysActivity. In any
            // other context discountText keeps whatever visibility it had from inflation or an
            // earlier bind.
            if (  slotViewHolder.timeText.getContext() instanceof ThreeDaysActivity)  {

                ThreeDaysActivity activity = ((ThreeDaysActivity) slotViewHolder.timeText.getContext());
                boolean hasDiscount = activity.hasDiscount(selectedDate, slots.get(position));
                if (hasDiscount)
                     slotViewHolder.discountText.setVisibility(View.VISIBLE);
                else
                    slotViewHolder.discountText.setVisibility(View.GONE);
            }


                // The listener and slotTime are read when the tap happens. A holder rebound to
                // another slot therefore reports its new time, and a null listener ignores the
                // tap.
                slotViewHolder.slotRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (slotListener != null)
                            slotListener.onDaySelected(selectedDate, slotViewHolder.slotTime);
                    }
                });
            }


            // Runs separately from the slot branch; only the placeholder row reaches it, and
            // loading picks which of its two views is shown.
            if (holder instanceof EmptyViewHolder) {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                emptyViewHolder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                emptyViewHolder.emptyText.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
            
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == -1) {
            View timeContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_slots_view, parent, false);
            return new EmptyViewHolder(timeContainer);
        } else {
            View timeContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_time_single, parent, false);
            TextView timeText = (TextView) timeContainer.findViewById(R.id.time_single);
            // Turning off horizontal scrolling lets the time text wrap inside the row instead of
            // running on one line.
            timeText.setHorizontallyScrolling(false);
            return new SlotViewHolder(timeContainer);
        }
    }
}
