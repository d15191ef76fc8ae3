/*
 * Finishes the contact refresh that SessionLoadCallback starts when the event's contact is not
 * stored locally: a returned contact with the same profile id is saved and placed on the event.
 * Success and failure both hide the progress and refresh the session view.
 */
package app.client.ui;

import java.util.List;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;

public class ContactsRefreshCallback implements Callback {
    public final SessionLoadCallback owner;

    public ContactsRefreshCallback(SessionLoadCallback sessionLoadCallback) {
        owner = sessionLoadCallback;
    }

    @Override
    public void success(Object o, Response response) {
        // Every matching contact is saved and assigned, so with duplicates the last one in the
        // list stays on the event.
        for (Contact contact : (List<Contact>) o) {
            if (contact.profile_id == owner.session.event.contact.profile_id) {
                contact.save();
                owner.session.event.contact = contact;
            }
        }

        AppUtils.hideProgress(true);
        owner.session.refresh();
    }

    @Override
    public void failure(RetrofitError error) {
        AppUtils.hideProgress(true);

        owner.session.refresh();
    }
}
