/*
 * Adapts EntityHolder to Contact entities, keyed by their public id field, which the base change
 * handler reads to find a held contact and writes to give it the id from a change event.
 */
package ru.dalvetix.sync.offline.sync.contacts;

import androidx.lifecycle.LifecycleOwner;

import java.util.List;

import sync.base.EntityChange;

import ru.dalvetix.model.Contact;
import ru.dalvetix.sync.offline.sync.holder.EntityHolder;

public class ContactsHolder extends EntityHolder<Contact, EntityChange<Contact>> {

    public ContactsHolder(LifecycleOwner owner, Contact item) {
        super(owner, item);
    }

    public ContactsHolder(LifecycleOwner owner, Contact item, Runnable callback) {
        super(owner, item, callback);
    }

    public ContactsHolder(LifecycleOwner owner, List<Contact> items, Runnable callback) {
        super(owner, items, callback);
    }

    @Override
    public int getId(Contact entity) {
        return entity.id;
    }

    @Override
    public void setId(Contact entity, int id) {
        entity.id = id;
    }

    /**
     * Returns the first held contact. It throws when the list constructor was given null or an
     * empty list.
     */
    public Contact getContact() {
        return getEntity();
    }
}
