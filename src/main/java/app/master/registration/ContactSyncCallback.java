/*
 * On a successful contact sync, prunes the current master's locally stored contacts against the
 * server list and then tells the owning screen through onContactsSynced. Failures are ignored, so
 * in that case the owner is not notified.
 */
package app.master.registration;

import app.storage.SalonUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;

public class ContactSyncCallback implements Callback<ArrayList<Contact>> {
	public final ContactListScreen owner;

	public ContactSyncCallback(ContactListScreen owner) {
		this.owner = owner;
	}

	@Override
	public void success(ArrayList<Contact> contacts, Response response) {
		// The owner is notified only after deleteMissing has run against the current master's
		// contacts.
		SalonUtils.deleteMissing(SalonUtils.getContactList(GlobalData.getInstance().getMaster()), contacts);
		owner.onContactsSynced();
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
