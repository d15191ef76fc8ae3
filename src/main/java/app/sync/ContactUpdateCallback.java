package app.sync;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;

/**
 * Success replaces the local contact with the server's reply; failure ends the run and keeps the
 * local contact for the next sync.
 */
public class ContactUpdateCallback implements Callback<Contact> {
    public final Contact contact;
    public final ContactLookupCallback parent;

    public ContactUpdateCallback(ContactLookupCallback parent, Contact contact) {
        this.parent = parent;
        this.contact = contact;
    }

    /**
     * The parameter shadows the field, so this passes the server's reply.
     */
    @Override
    public void success(Contact contact, Response response) {
        SyncManager.onContactSynced(parent.manager, parent.contact, contact);
    }

    @Override
    public void failure(RetrofitError error) {
        SyncManager.onEventSyncFailed(parent.manager, null);
    }

}
