/*
 * Orders contacts alphabetically by name, ignoring case; the activity passed to the constructor is
 * not kept.
 */
package app.customers.ui;

import java.util.Comparator;

import ru.dalvetix.model.Contact;
import ru.dalvetix.screens.customergroups.GroupContactListActivity;

public class GroupContactNameComparator implements Comparator {

    public GroupContactNameComparator(GroupContactListActivity activity) {
    }

    /**
     * Non-Contact arguments fail the cast, and a null name throws NullPointerException.
     */
    @Override
    public int compare(Object left, Object right) {
        Contact contactLeft = (Contact) left;
        Contact contactRight = (Contact) right;

        return contactLeft.getName().compareToIgnoreCase(contactRight.getName());
    }
}
