/*
 * Handles the server's reply to a phone lookup for a local contact during sync. A 404 means no
 * customer has that phone, so the contact is posted as new through pushContact. On success, the
 * server's record takes the local name, phone, country code and avatar and is sent back, and
 * ContactUpdateCallback continues the sync.
 */
package app.sync;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;

public class ContactLookupCallback implements Callback<Contact> {
    public final SyncManager manager;
    public final Contact contact;

    public ContactLookupCallback(SyncManager manager, Contact contact) {
        this.manager = manager;
        this.contact = contact;
    }

    @Override
    public void failure(final RetrofitError error) {
        // Errors without a response, such as network failures, fall to the else branch and end the
        // sync run.
        if (error.getResponse() != null && error.getResponse().getStatus() == 404) { // contact does not exist
            manager.pushContact(contact, false);
        } else {
            SyncManager.onEventSyncFailed(manager, null);
        }
    }

    @Override
    public void success(Contact existedContact, Response response) {
        existedContact.name = contact.getName();
        existedContact.phone = contact.phone;
        existedContact.country_code = contact.country_code;
        existedContact.setAvatar(contact.getAvatarUri());
        RequestManager.getInstance().putContactWithCallback(existedContact,
                new ContactUpdateCallback(this, existedContact));
    }
}
