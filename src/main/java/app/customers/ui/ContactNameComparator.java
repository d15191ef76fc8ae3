package app.customers.ui;

import java.util.Comparator;

import ru.dalvetix.model.Contact;
import ru.dalvetix.screens.customergroups.ContactSelectionActivity;

/**
 * Orders contacts by name, ignoring case.
 */
public class ContactNameComparator implements Comparator {

    /**
     * The activity argument is not kept.
     */
    public ContactNameComparator(ContactSelectionActivity activity) {
    }

    @Override
    public int compare(Object left, Object right) {
        Contact contactLeft = (Contact) left;
        Contact contactRight = (Contact) right;

        // A null name, or an argument that is not a Contact, throws instead of sorting.
        return contactLeft.getName().compareToIgnoreCase(contactRight.getName());
    }
}
