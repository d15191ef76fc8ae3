/*
 * Orders Contact objects by name, ignoring case. Both arguments must be Contact instances with
 * non-null names, or compare throws.
 */
package app.contacts;

import java.util.Comparator;

import ru.dalvetix.model.Contact;
import ru.dalvetix.screens.reports.clients.ClientsReportListActivity;

public class ContactNameComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return ((Contact)lhs).getName().compareToIgnoreCase(((Contact)rhs).getName());
    }

    public ContactNameComparator(ClientsReportListActivity activity) {}
}
