/*
 * Orders contacts alphabetically by name, ignoring case, for ClientListFragment's list; the
 * fragment argument is not kept.
 */
package app.master.registration;

import java.util.Comparator;

import ru.dalvetix.model.Contact;

public class ContactNameComparator implements Comparator {

	public ContactNameComparator(ClientListFragment fragment) {
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		Contact contact1 = (Contact) lhs;
		Contact contact2 = (Contact) rhs;
		return contact1.getName().compareToIgnoreCase(contact2.getName());
	}

}
