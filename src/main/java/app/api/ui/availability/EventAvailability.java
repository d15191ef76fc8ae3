package app.api.ui.availability;

import java.util.List;

import app.db.ActiveQuery;
import app.util.AppUtils;

import ru.dalvetix.model.AvailableSlots;
import ru.dalvetix.model.Event;

/**
 * Keeps the stored free slots in step with the sessions: the free slots kept for a master's day
 * are dropped when sessions of that day arrive, so they are loaded again.
 */
public class EventAvailability {

    public static EventAvailability instance = new EventAvailability();

    public void updateAvailability(List<Event> events) {
        if (events == null) {
            return;
        }
        for (Event event : events) {
            if (event.date == null) {
                continue;
            }
            ActiveQuery.delete(AvailableSlots.class)
                    .where("MasterId=? AND Date=?", event.master_id, AppUtils.startOfDay(event.date).getTime())
                    .execute();
        }
    }
}
