/*
 * Shows one day's integer time slots in a RecyclerView and lets the user toggle them. Each row
 * shows its slot scaled by CountryData.ratio. A click first notifies an OnDaySelectedListener,
 * then flips the slot in a DaySlotMap that the adapter shares with its owner, and the map also
 * decides each row's selected state. When the list is empty, a single placeholder row shows a
 * progress bar or empty text, depending on the loading flag.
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

import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.DaySlotMap;

public class IntSlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public Date date = new Date();
	public List<Integer> slots;
	public ThreeDaysFragment.OnDaySelectedListener listener;
	public DaySlotMap daySlots;
	/**
	 * Starts true so that an empty list first shows the progress bar; ThreeDaysFragment clears it
	 * once the day's slots arrive.
	 */
	public boolean loading = true;

	//----------------------------------------------------------------------------------------------
	public class SlotViewHolder extends RecyclerView.ViewHolder
	{
		public final View container;
		public final TextView timeText;

		/**
		 * Holds the slot bound most recently, so the click handler acts on what the row shows now,
		 * even after the holder is recycled.
		 */
		public Integer slot;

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
	public IntSlotAdapter(Date date, List<Integer> slots, DaySlotMap daySlots, ThreeDaysFragment.OnDaySelectedListener listener)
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
		// An empty list still yields one item, the placeholder row, so the list never renders
		// blank: three slots give 3, and none give 1.
		return (slots.size() > 0) ? slots.size() : 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Type -1 marks the placeholder, and onCreateViewHolder tests for the same value, so both
		// must change together.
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
			TextView timeText = (TextView) view.findViewById(R.id.time_single);
			// Turning off horizontal scrolling lets a long time string wrap within the row.
			timeText.setHorizontallyScrolling(false);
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
			// The stored slot is multiplied by CountryData.ratio before formatting; for example,
			// slot 4 with a ratio of 15 passes 60 to formatTime.
			slotHolder.timeText.setText(String.valueOf(AppUtils.formatTime(slots.get(position) * CountryData.ratio)));
			slotHolder.container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (listener != null)
						listener.onDaySelected(date, ((SlotViewHolder)holder).slot);

					// Flips membership, adding a slot that is absent for this date and removing
					// one that is present, then reads the result back from the map so the view and
					// the map agree.
					daySlots.setSlot(date, ((SlotViewHolder) holder).slot, !daySlots.hasSlot(date, ((SlotViewHolder) holder).slot));
					((SlotViewHolder) holder).container.setSelected(daySlots.hasSlot(date, ((SlotViewHolder) holder).slot));
				}
			});
			// Set on every bind because a recycled row would otherwise keep the highlight of the
			// slot it showed before.
			slotHolder.container.setSelected(daySlots.hasSlot(date, slots.get(position)));
		}

		if (holder instanceof EmptyViewHolder)
		{
			EmptyViewHolder emptyHolder = (EmptyViewHolder)holder;
			// Exactly one of the two views is visible: the progress bar while loading, the empty
			// text afterwards.
			emptyHolder.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
			emptyHolder.emptyText.setVisibility(loading ? View.GONE : View.VISIBLE);
		}
	}
	//----------------------------------------------------------------------------------------------
}
