/*
 * Singleton ToIntMapper that maps a Contact to its integer id. Any other argument type fails the
 * cast with ClassCastException.
 */
package app.api.callbacks;

import l.a.n.reflect.ToIntMapper;

import ru.dalvetix.model.Contact;

public final class ContactIdMapper implements ToIntMapper {
    public static final ContactIdMapper INSTANCE = new ContactIdMapper();

    @Override
    public final int map(Object contact) {
        return ((Contact) contact).id;
    }

    private ContactIdMapper() {
    }
}
