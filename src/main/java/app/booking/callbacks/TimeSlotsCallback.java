/*
 * Receives the free slot numbers for TimeChooseMasterActivity and adjusts them before display.
 * When an existing event is being edited, the slots that event covers are merged into the list.
 * With the cut_overlapping_slots extra, the list is cut down to the run that starts at the event's
 * start slot. It then calls loadSlots and either toggles the slot filter or shows the end-slot
 * adapter, and it hides the progress bar on both success and failure.
 */
package app.booking.callbacks;

import android.view.View;

import com.facebook.R;

import java.util.ArrayList;
import java.util.Collections;

import app.db.ActiveQuery;

import app.util.CountryData;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;
import ru.dalvetix.screens.timechoosermaster.TimeChooseMasterActivity;

public class TimeSlotsCallback implements Callback<ArrayList<Integer>> {

    public final TimeChooseMasterActivity activity;

    public TimeSlotsCallback(TimeChooseMasterActivity owner){
        super();
        activity = owner;
    }

    @Override
    public void success(ArrayList<Integer> integers, Response response) {
        activity.slots = integers;
        // Taken before the merge below, so the filter toggle depends on the server reply being
        // empty, not on the final list.
        boolean isEmpty = integers.isEmpty();

        if (activity.eventId != Event.INVALID_ID){
            ArrayList<Integer> newSlots = activity.slots;
            // Number of slots the event covers, rounded: a duration of 1.5 with a ratio of 0.5
            // gives 3.
            int slotsRange = Math.round(activity.duration/CountryData.ratio);
            for (int i = 0; i < slotsRange; i++){
                // Slot index of the i-th slot from startTime, which is startTime/ratio + i
                // rounded; startTime 10 with ratio 0.5 gives 20, 21, 22.
                int slotToAdd = Math.round((activity.startTime + CountryData.ratio*i)/CountryData.ratio);
                // Slots already free are skipped so the list holds no duplicates, and the sort
                // restores ascending order.
                if (!newSlots.contains(slotToAdd)){
                    newSlots.add(slotToAdd);
                }
            }
            Collections.sort(newSlots);
        }

        if (activity.getIntent().hasExtra("cut_overlapping_slots")){
            // Cuts only when the start slot is in the list and there is more than one slot;
            // otherwise the list stays whole.
            if (activity.indexOfSlot(activity.toSlotIndex(activity.startTime)) >= 0) {
                if (activity.slots.size() > 1) {
                    ArrayList<Integer> cutSlots = new ArrayList<Integer>();

                    int i = activity.indexOfSlot(activity.toSlotIndex(activity.startTime));
                    int startSlotValue = activity.slots.get(i);
                    // keep only the run of consecutive slots that follows the start slot
                    for (int slotIndex = ActiveQuery.addAndAdvance(startSlotValue, cutSlots, i, 1);
                         slotIndex < activity.slots.size();
                         slotIndex = ActiveQuery.addAndAdvance(startSlotValue, cutSlots, slotIndex, 1)) {
                        startSlotValue++;
                        // Compares each following slot with the expected next value and stops at
                        // the first gap; for 20, 21, 22, 25 starting at 20, the check fails at 25.
                        if (activity.slots.get(slotIndex) != startSlotValue) {
                            break;
                        }
                    }
                    activity.slots = cutSlots;
                }
            }
        }
        activity.loadSlots();
        // An empty server reply with a contact set switches the filter instead of showing the
        // end-slot adapter.
        if (isEmpty && activity.contactId != CountryData.NO_ID){
            activity.toggleSlotFilter();
        } else {
            activity.timeList.setAdapter(activity.endSlotsAdapter);
        }
        activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    @Override
    public void failure(RetrofitError error) {
        activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }
}
