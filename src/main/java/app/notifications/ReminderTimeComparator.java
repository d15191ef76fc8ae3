/*
 * Orders reminder notifications by the compareTo of their event calendars, ascending, so the
 * earliest event sorts first.
 */
package app.notifications;

import java.util.Comparator;

import ru.dalvetix.model.ReminderNotification;

public class ReminderTimeComparator implements Comparator<ReminderNotification> {


    @Override
    public int compare(ReminderNotification o1, ReminderNotification o2) {
        return o1.getEventCalendar().compareTo(o2.getEventCalendar());
    }
}
