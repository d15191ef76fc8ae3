/*
 * Turns the edited checks into one ScheduleSlots request for the dialog's day and master, holding
 * only the slots whose state changed. It then posts the request with a SlotsLoadCallback tied to
 * the dialog's listener.
 */
package app.session.dialogs;

import android.content.DialogInterface;

import app.api.callbacks.RequestManager;
import app.client.ui.MasterRowListener;
import app.client.ui.SlotsLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dalvetix.model.ScheduleSlots;

/**
 * Represents a {@link DialogInterface.OnClickListener} to apply schedule changes
 */
public class ScheduleSlotsSaveListener implements DialogInterface.OnClickListener {
    public final ScheduleSlotsDialog owner;

    public ScheduleSlotsSaveListener(ScheduleSlotsDialog owner) {this.owner = owner;}

    @Override public void onClick(DialogInterface dialog, int which) {
        HashMap<Integer, Boolean> checkedState = owner.adapter.checkedState;

        ScheduleSlots scheduleSlots = new ScheduleSlots();

        scheduleSlots.day = owner.day;
        scheduleSlots.masterId = owner.master.id;

        // A slot open at the start and now unchecked is closed, and one closed at the start and
        // now checked is forced free; unchanged slots are left out. For example, with slots 3 and
        // 4 open, unchecking 3 and checking 5 closes 3 and frees 5.
        for (Integer id : checkedState.keySet()) {

            if (owner.selectedSlots.contains(id) && !checkedState.get(id)) {
                scheduleSlots.addClosedSlot(id);
            }

            if (!owner.selectedSlots.contains(id) && checkedState.get(id)) {
                scheduleSlots.addForceFreeSlot(id);
            }
        }

        // The listener must be a MasterRowListener, or this cast throws ClassCastException.
        MasterRowListener rowListener = (MasterRowListener) owner.listener;
        RequestManager requestManager = RequestManager.getInstance();
        SlotsLoadCallback callback = new SlotsLoadCallback(rowListener, scheduleSlots);
        ArrayList<ScheduleSlots> slotsList = new ArrayList<>();
        slotsList.add(scheduleSlots);
        requestManager.postSchedule(slotsList, callback);
    }
}
