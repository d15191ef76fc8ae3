/*
 * Singleton ToIntMapper that maps each value to its Contact id; any non-Contact value throws
 * ClassCastException.
 */
package app.client.ui;

import l.a.n.reflect.ToIntMapper;

import ru.dalvetix.model.Contact;

public final class ContactIdExtractor implements ToIntMapper {
	public static final ContactIdExtractor INSTANCE = new ContactIdExtractor();

	private ContactIdExtractor() {
	}

	@Override
	public final int map(Object value) {
		return ((Contact)value).id;
	}
}
