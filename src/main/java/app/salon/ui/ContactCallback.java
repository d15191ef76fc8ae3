package app.salon.ui;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;

import sync.contact.ContactChange;

/**
 * Answers the upload of a contact whose phone was corrected from the local copy. The server copy is
 * already stored by then; the contact lists are told to reload it. A failure leaves the local phone
 * in place, so the next full fetch tries again.
 */
public class ContactCallback implements Callback<Contact> {
    public final Callback<ArrayList<Contact>> owner;

    public ContactCallback(Callback<ArrayList<Contact>> owner) {
        this.owner = owner;
    }

    @Override
    public void success(Contact contact, Response response) {
        EventBus.getDefault().post(new ContactChange(null, contact));
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
