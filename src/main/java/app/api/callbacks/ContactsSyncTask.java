/*
 * Reconciles the current user's stored contact-list contacts with a server result on a background
 * thread. Every received contact is marked and saved, and stored contacts the server no longer
 * returns are unmarked. The received list is then mapped through ContactIdMapper. On the main
 * thread the owner's callback gets that list, followed by a ReservedSlotHolder event.
 */
package app.api.callbacks;

import android.os.AsyncTask;

import java.util.List;

import app.schedule.ReservedSlotHolder;
import app.util.AppUtils;

import retrofit.client.Response;

import ru.dalvetix.api.results.ContactsResult;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.User;

public class ContactsSyncTask extends AsyncTask<ContactsResult, Object, List<Contact>> {

    public final RequestManager.ContactsCallbackOwner owner;
    public final Response response;

    public ContactsSyncTask(RequestManager.ContactsCallbackOwner owner, Response response) {
        super();
        this.owner = owner;
        this.response = response;
    }

    @Override
    public List<Contact> doInBackground(ContactsResult... results) {
        ContactsResult result = results[0];
        // This stays null when no user is logged in.
        List<Contact> list = null;
        User user = GlobalData.getInstance().getCurrentUser();
        // Without a current user nothing is read or saved, and the callback receives null.
        if (user != null) {
            // Loads this user's marked contacts that have a non-negative ContactId; these are the
            // candidates for unmarking.
            List<Contact> existions = app.db.ActiveQuery.from(Contact.class)
                    .where("OwnerId = ? AND IsFromContactList = ? AND ContactId >= 0", user.getUserId(), true).execute();
            List<Contact> contactDetails = result.contacts;
            for (Contact contact : contactDetails) {
                contact.isFromContactList = true;
                contact.save();
                // Each match is removed from the candidates, so after the loop only contacts
                // absent from the result remain. For example, stored ids 1, 2 and 3 with received
                // ids 2 and 3 leave only 1 to be unmarked.
                Contact item = AppUtils.findFirst(existions, (i) -> i.id == contact.id);
                if (item != null) {
                    existions.remove(item);
                }
            }
            // contacts missing from the server result are no longer marked as from the contact list
            for (Contact contact : existions) {
                contact.isFromContactList = false;
                contact.save();
            }
            list = ImagePicker.convertList(ContactIdMapper.INSTANCE, contactDetails, Contact.class);
        }
        return list;
    }

    @Override
    public void onPostExecute(List<Contact> contacts) {
        super.onPostExecute(contacts);
        // Runs on the main thread; ReservedSlotHolder is passed on only after the owner callback has
        // run.
        owner.callback.success(contacts, response);
        de.greenrobot.event.EventBus.getDefault().post(new ReservedSlotHolder());
    }
}
