/*
 * Merges per-day overrides from ScheduleSlots into the owner's free-slot list for one master. It
 * adds force-free slots and removes closed ones, then sorts. It stores the result through
 * AvailableSlots under the master's id and the selected date, and redraws the grid. The response
 * object itself is not read.
 */
package app.client.ui;

import java.util.ArrayList;
import java.util.Collections;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.AvailableSlots;
import ru.dalvetix.model.ScheduleSlots;

public class SlotsLoadCallback implements Callback<Object> {
	public final MasterRowListener parent;
	public final ScheduleSlots slots;

	public SlotsLoadCallback(MasterRowListener parent, ScheduleSlots slots) {
		this.parent = parent;
		this.slots = slots;
	}

	@Override
    public void success(Object o, Response response) {
		// The list from freeSlotsByMaster is changed in place, so the owner's map sees the merged
		// slots; it must be non-null for this master.
		final ArrayList<Integer> slotList = parent.owner.freeSlotsByMaster.get(parent.master);

		// Null override lists are replaced with empty ones, so the loops below simply run zero
		// times.
		if (slots.add_force_free_slots == null)
			slots.add_force_free_slots = new ArrayList<>();
		for (final Integer extraSlot : slots.add_force_free_slots) {
			if (!slotList.contains(extraSlot))
				slotList.add(extraSlot);
		}

		if (slots.add_closed_slots == null)
			slots.add_closed_slots = new ArrayList<>();
		for (final Integer closedSlot : slots.add_closed_slots) {
			// closedSlot is an Integer, so remove(Object) drops it by value rather than by index.
			// For example, [3, 5, 7] with force-free [4, 5] and closed [7] becomes [3, 5, 7, 4],
			// then [3, 5, 4], and after sorting [3, 4, 5].
			if (slotList.contains(closedSlot))
				slotList.remove(closedSlot);
		}

		// The list is sorted before it is stored under this master's id and the owner's date.
		Collections.sort(slotList);
		new AvailableSlots(parent.master.id, AppUtils.toCalendar(parent.owner.getSelectedDate()).getTime(),
				slotList).replaceSlots();

		parent.owner.gridView.invalidate();
    }

    @Override
    public void failure(RetrofitError retrofitError) {
    }

}
