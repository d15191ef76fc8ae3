package app.api.callbacks;

import l.a.n.reflect.ToIntMapper;

import ru.dalvetix.model.Contact;

/**
 * Singleton that maps a Contact to its id. Any other object throws ClassCastException.
 */
public final class ContactIdMapper implements ToIntMapper {
    public static final ContactIdMapper INSTANCE = new ContactIdMapper();

    @Override
    public final int map(Object obj) {
        return ((Contact) obj).id;
    }

    private ContactIdMapper() {
    }
}
