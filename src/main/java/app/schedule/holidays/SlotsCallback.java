package app.schedule.holidays;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * Receives the slots of the loaded days, by day.
 */
public interface SlotsCallback {
    void onSlotsLoaded(TreeMap<Date, ArrayList<Integer>> slotsMap);
}
