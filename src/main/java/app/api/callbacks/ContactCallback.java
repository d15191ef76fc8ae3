/*
 * Handles the reply for a single contact: it hides the progress indicator, optionally marks and
 * reloads the contact, then passes the caller the object returned by ImagePicker.cache rather than
 * the received one.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.storage.SalonUtils;
import app.util.AppUtils;
import ru.dalvetix.model.Contact;

public class ContactCallback extends RequestManager.SilentCallback<Contact> {
    public final Callback callback;
    public final boolean fromContactList;

    public ContactCallback(RequestManager client, Callback callback, boolean fromContactList) {
        super(null);
        this.callback = callback;
        this.fromContactList = fromContactList;
    }

    @Override
    public void success(Contact contact, Response response) {
        AppUtils.hideProgress(false);
        // Only contacts requested from the contact list get the flag and the
        // SalonUtils.reloadModel step.
        if (fromContactList) {
            contact.isFromContactList = true;
            SalonUtils.reloadModel(contact);
        }
        Contact result = ImagePicker.cache(contact.id, contact);
        callback.success(result, response);
    }

    @Override
    public void failure(RetrofitError error) {
        // Base failure handling runs before the caller's own failure handler.
        super.failure(error);
        callback.failure(error);
    }
}
