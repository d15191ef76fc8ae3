/*
 * Dialog click listener that runs the action of the MenuEntry at the clicked row.
 */
package app.schedule.holidays;

import android.content.DialogInterface;

import java.util.ArrayList;

public class MenuClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the clicked row's position, so items must keep the same order as the titles
        // passed to setItems.
        items.get(which).action.run();
    }

    public final ArrayList<ScheduleActionMenu.MenuEntry> items;

    public MenuClickListener(ScheduleActionMenu menu, ArrayList<ScheduleActionMenu.MenuEntry> items) {
        this.items = items;
    }
}
