/*
 * Handles a click on a picker date by loading that day's data through the fragment's
 * ScheduleActionMenu, for the clicked master or the app-wide one.
 */
package app.client.ui;

import java.util.ArrayList;
import java.util.Date;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.view.HorizontalDatePicker;

public class DayDateClickListener implements HorizontalDatePicker.OnDateClickListener {
    public final CalendarDayFragment fragment;

    @Override
    public void onDateClicked(ArrayList masters, Date date) {
        // Exactly one master loads that master's day; an empty list falls back to the app-wide
        // master, and two or more masters load nothing.
        if (!masters.isEmpty() && masters.size() < 2) {
            fragment.activityResultHandler.loadDayData(date, (Master) masters.get(0));
        } else if (masters.isEmpty()) {
            fragment.activityResultHandler.loadDayData(date, GlobalData.getInstance().getMaster());
        }
    }

    public DayDateClickListener(CalendarDayFragment fragment) {
        this.fragment = fragment;
    }
}
