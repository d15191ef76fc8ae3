/*
 * Orders ReminderNotification objects by their event calendar, earliest first, for sorting the SMS
 * reminder list; the adapter passed to the constructor is not kept.
 */
package app.notifications;

import java.util.Comparator;

import ru.dalvetix.model.ReminderNotification;

public class ReminderComparator implements Comparator {

    public ReminderComparator(SmsReminderListFragment.ReminderAdapter reminderAdapter) {
    }

    @Override
    public int compare(Object o, Object t1) {
        ReminderNotification leftOperand = (ReminderNotification) o;
        ReminderNotification rightOperand = (ReminderNotification) t1;
        return leftOperand.getEventCalendar().compareTo(rightOperand.getEventCalendar());
    }
}
