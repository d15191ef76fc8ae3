/*
 * Orders contacts by name ignoring case, e.g. "anna" before "Boris"; both names must be non-null.
 */
package app.client.ui;

import java.util.Comparator;

import ru.dalvetix.model.Contact;

public class ContactNameComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        Contact left = (Contact) lhs;
        Contact right = (Contact) rhs;

        return left.getName().compareToIgnoreCase(right.getName());
    }
}
