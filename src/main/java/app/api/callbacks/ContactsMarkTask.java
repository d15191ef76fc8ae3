/*
 * Runs in the background to mark each received contact by its active flag, save it, and map the
 * list through ContactIdMapper. The mapped list is delivered on the main thread to the owning
 * ContactsCallback's wrapped callback, and a ReservedSlotHolder event is posted after that.
 */
package app.api.callbacks;

import android.os.AsyncTask;

import java.util.List;

import app.schedule.ReservedSlotHolder;

import retrofit.client.Response;

import ru.dalvetix.api.results.ContactsResult;
import ru.dalvetix.model.Contact;

public class ContactsMarkTask extends AsyncTask<ContactsResult, Object, List<Contact>> {

    public final ContactsCallback owner;
    public final Response response;

    public ContactsMarkTask(ContactsCallback owner, Response response) {
        super();
        this.owner = owner;
        this.response = response;
    }

    @Override
    public List<Contact> doInBackground(ContactsResult... results) {
        // Only the first argument is read, so execute must be given at least one result.
        List<Contact> contactDetails = results[0].contacts;
        for (Contact contact : contactDetails) {
            // A null or false active flag leaves the contact unmarked without throwing.
            contact.isFromContactList = Boolean.TRUE == contact.getActive();
            contact.save();
        }
        // Returns the mapped list; the saved Contact objects above are what get stored locally.
        return ImagePicker.convertList(ContactIdMapper.INSTANCE, contactDetails, Contact.class);
    }

    @Override
    public void onPostExecute(List<Contact> contacts) {
        super.onPostExecute(contacts);
        // Runs on the main thread. ReservedSlotHolder follows the owner callback.
        owner.callback.success(contacts, response);
        de.greenrobot.event.EventBus.getDefault().post(new ReservedSlotHolder());
    }
}
