/*
 * Orders contacts alphabetically by getName(), ignoring case, for sorting search results in the
 * selection list.
 */
package app.contacts.select;

import java.util.Comparator;

import ru.dalvetix.model.Contact;

/**
 * Используется для сортировки контактов по имени
 * 
 */
public class ContactNameComparator implements Comparator<Contact> {

	@Override
	public int compare(Contact left, Contact right) {
		return left.getName().compareToIgnoreCase(right.getName());
	}
}
