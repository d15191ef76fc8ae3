/*
 * Lists one day's MasterSlot entries in a RecyclerView and lets the user toggle them. Each row
 * shows the entry's slot number scaled by CountryData.ratio. A click hands the whole MasterSlot to
 * an OnSlotSelectedListener, then flips that slot number in a shared DaySlotMap, which also
 * decides each row's selected state. An empty list becomes one placeholder row, showing a progress
 * bar while loading and empty text afterwards.
 */
package app.discount.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.Date;
import java.util.List;

import app.booking.slots.ThreeDaysFragment;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.DaySlotMap;
import ru.dalvetix.model.MasterSlot;

public class TimeSlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public Date date = new Date();
	public List<MasterSlot> slots;
	public ThreeDaysFragment.OnSlotSelectedListener listener;
	public DaySlotMap daySlots;
	/**
	 * Starts true so that an empty list shows progress first; the owner of the adapter must set it
	 * false once the day is loaded.
	 */
	public boolean loading = true;

	//----------------------------------------------------------------------------------------------
	public class SlotViewHolder extends RecyclerView.ViewHolder
	{
		public final View container;
		public final TextView timeText;
		/**
		 * Rebound on each bind; the click handler reads it at click time, so a recycled holder
		 * acts on the entry it now shows.
		 */
		public MasterSlot slot;

		//------------------------------------------------------------------------------------------
		public SlotViewHolder(View view)
		{
			super(view);
			container = view;
			timeText = (TextView) view.findViewById(R.id.time_single);
		}
		//------------------------------------------------------------------------------------------
	}

	//----------------------------------------------------------------------------------------------
	public class EmptyViewHolder extends RecyclerView.ViewHolder
	{
		public ProgressBar progress;
		public TextView emptyText;

		//------------------------------------------------------------------------------------------
		public EmptyViewHolder(View view)
		{
			super(view);
			emptyText = (TextView)view.findViewById(R.id.empty);
			progress = (ProgressBar)view.findViewById(com.facebook.R.id.progress_bar);
		}
		//------------------------------------------------------------------------------------------
	}
	//----------------------------------------------------------------------------------------------

	//----------------------------------------------------------------------------------------------
	public TimeSlotAdapter(Date date, List<MasterSlot> slots, DaySlotMap daySlots, ThreeDaysFragment.OnSlotSelectedListener listener)
	{
		this.date = date;
		this.slots = slots;
		this.listener = listener;
		this.daySlots = daySlots;
	}
	//----------------------------------------------------------------------------------------------

	//----------------------------------------------------------------------------------------------
	@Override
	public int getItemCount()
	{
		// One placeholder row stands in for an empty list: two entries give 2, and none give 1.
		return (slots.size() > 0) ? slots.size() : 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The value -1 is the placeholder type that onCreateViewHolder tests for.
		if (slots.size() == 0)
			return -1;

		return super.getItemViewType(position);
	}
	//----------------------------------------------------------------------------------------------

	//----------------------------------------------------------------------------------------------
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == -1)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_slots_view, parent, false);
			return new EmptyViewHolder(view);
		} else
		{
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_time_single, parent, false);
			return new SlotViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		if (holder instanceof SlotViewHolder)
		{
			SlotViewHolder slotHolder = (SlotViewHolder)holder;

			slotHolder.slot = slots.get(position);
			// Only the slot number is scaled; for example, slot 6 with a ratio of 10 sends 60 to
			// formatTime.
			slotHolder.timeText.setText(String.valueOf(AppUtils.formatTime(slots.get(position).slot * CountryData.ratio)));
			slotHolder.container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (listener != null)
						listener.onSlotSelected(date, ((SlotViewHolder)holder).slot);

					// Toggles the slot number for this date in the map, then reads it back so that
					// the row's selected state matches the map.
					daySlots.setSlot(date, ((SlotViewHolder) holder).slot.slot, !daySlots.hasSlot(date, ((SlotViewHolder) holder).slot.slot));
					((SlotViewHolder) holder).container.setSelected(daySlots.hasSlot(date, ((SlotViewHolder) holder).slot.slot));
				}
			});
			// Applied on every bind so that a recycled row does not keep a previous entry's
			// highlight.
			slotHolder.container.setSelected(daySlots.hasSlot(date, slots.get(position).slot));
		}

		if (holder instanceof EmptyViewHolder)
		{
			EmptyViewHolder emptyHolder = (EmptyViewHolder)holder;
			// Only one of the progress bar and the empty text shows, chosen by loading.
			emptyHolder.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
			emptyHolder.emptyText.setVisibility(loading ? View.GONE : View.VISIBLE);
		}
	}
	//----------------------------------------------------------------------------------------------
}
