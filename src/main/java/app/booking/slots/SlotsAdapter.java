/*
 * Feeds one day's slots into a RecyclerView as clickable rows, or a single placeholder row when
 * the list is empty. getItemCount and getItemViewType together switch between the two layouts. An
 * empty list yields one item of type -1, which onCreateViewHolder inflates as the empty view.
 * onBindViewHolder then shows that view as a spinner or as empty text, depending on loading. A
 * tapped slot row reports its adapter's date and slot to the listener.
 */
package app.booking.slots;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;
import app.db.ActiveQuery;

import java.util.Date;
import java.util.List;

import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.MasterSlot;
import ru.dalvetix.screens.ThreeDaysActivity;

public class SlotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ThreeDaysFragment.OnSlotSelectedListener listener;
    public Date date = new Date();
    public List<MasterSlot> slots;
    /**
     * Starts true, so an empty list first shows the progress bar; the owner clears it once the
     * slots for the day have arrived.
     */
    public boolean loading = true;

    public SlotsAdapter(Date date, List<MasterSlot> data,
                        ThreeDaysFragment.OnSlotSelectedListener listener) {
        this.date = date;
        this.slots = data;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the placeholder row; a non-empty list uses the default type at every position.
        if (slots.size() == 0) return -1;
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View view = ActiveQuery.inflate(parent, R.layout.empty_slots_view, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = ActiveQuery.inflate(parent, R.layout.list_item_time_single, parent, false);
            return new SlotViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SlotViewHolder) {
            final SlotViewHolder slotViewHolder = (SlotViewHolder) holder;
            slotViewHolder.slot = slots.get(position);
            // Shows the slot's slot value multiplied by CountryData.ratio, formatted by
            // AppUtils.formatPrice.
            slotViewHolder.timeText.setText(String.valueOf(AppUtils.formatPrice(slots.get(position).slot * CountryData.ratio)));
            // The item's context is cast to ThreeDaysActivity, which decides whether this date and
            // slot get the discount label, so the adapter must be shown inside that activity.
            if (((ThreeDaysActivity) slotViewHolder.timeText.getContext()).hasDiscount(date, slots.get(position).slot)) {
                slotViewHolder.discountText.setVisibility(View.VISIBLE);
            } else {
                slotViewHolder.discountText.setVisibility(View.GONE);
            }
            // The handler reads slot from the holder at tap time, so a recycled row reports the
            // slot it is currently bound to.
            slotViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        listener.onSlotSelected(date, slotViewHolder.slot);
                    }
                }
            });
        }
        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            emptyViewHolder.emptyText.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Reports one item for an empty list so the placeholder row is drawn; for example, 0 slots
        // give 1 item and 5 slots give 5.
        return slots.size() > 0 ? slots.size() : 1;
    }

    public class SlotViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final TextView timeText;
        public final TextView discountText;
        public MasterSlot slot;

        public SlotViewHolder(View view) {
            super(view);
            itemView = view;
            timeText = (TextView) view.findViewById(R.id.time_single);
            discountText = (TextView) view.findViewById(R.id.discount);
        }

    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public TextView emptyText;
        public ProgressBar progressBar;

        public EmptyViewHolder(View view) {
            super(view);
            emptyText = (TextView) view.findViewById(R.id.empty);
            progressBar = (ProgressBar) view.findViewById(com.facebook.R.id.progress_bar);
        }

    }
}
