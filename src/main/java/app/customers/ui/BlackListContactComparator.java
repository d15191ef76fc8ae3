/*
 * Orders contacts alphabetically by name, ignoring case; the activity passed to the constructor is
 * not kept.
 */
package app.customers.ui;

import java.util.Comparator;

import ru.dalvetix.model.Contact;
import ru.dalvetix.screens.customergroups.BlackListGroupActivity;

public class BlackListContactComparator implements Comparator {

    public BlackListContactComparator(BlackListGroupActivity activity) {
    }

    /**
     * Non-Contact arguments fail the cast with ClassCastException.
     */
    @Override
    public int compare(Object left, Object right) {
        Contact contactLeft = (Contact) left;
        Contact contactRight = (Contact) right;

        return contactLeft.getName().compareToIgnoreCase(contactRight.getName());
    }
}
