/*
 * Marks each imported contact as part of the contact list, saves it, and then passes the list to
 * the wrapped callback. Errors get the inherited handling first and are then forwarded.
 */
package app.api.callbacks;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;

import app.util.AppUtils;

public class ImportedContactsCallback extends RequestManager.ErrorCallback<List<Contact>> {

    public final Callback callback;

    public ImportedContactsCallback(RequestManager owner, Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(List<Contact> contacts, Response response) {
        AppUtils.hideProgress(false);
        for (Contact contact : contacts) {
            // Every contact is marked true unconditionally. ContactsMarkTask instead follows each
            // contact's active flag.
            contact.isFromContactList = true;
            contact.save();
        }
        // The list given to the callback holds the same objects that were just saved.
        callback.success(contacts, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }

}
