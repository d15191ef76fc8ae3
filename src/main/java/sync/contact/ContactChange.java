/*
 * Event that pairs a Contact change record with the contact the server returned after syncing it.
 */
package sync.contact;

import sync.base.EntityChange;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.EntityChanges;

public class ContactChange extends EntityChange<Contact> {
    public ContactChange(EntityChanges changes, Contact entity) {
        super(changes, entity);
    }
}
