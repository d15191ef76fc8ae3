/*
 * Handles the server contact list fetched in ClientListFragment.onResume. It ignores results once
 * the fragment is no longer resumed, removes local contacts missing from the server list via
 * deleteMissing, and reloads the screen only when the server data differs from what the adapter
 * shows.
 */
package app.master.registration;

import app.storage.SalonUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;

public class ContactListRefreshCallback implements Callback<List<Contact>> {
	public final ClientListFragment owner;

	public ContactListRefreshCallback(ClientListFragment owner) {this.owner = owner;}

	@Override
	public void success(List<Contact> contacts, Response response) {
		if (!owner.isResumed())
			return;
		SalonUtils.deleteMissing(SalonUtils.getContactList(owner.getUser()), contacts);
		// The comparison checks the count first, then each position with equals, so the same
		// contacts in another order also trigger a reload.
		boolean updated = owner.adapter.getCount() != contacts.size();
		if (!updated) {
			for (int i = 0; i < owner.adapter.getCount(); i++) {
				if (!owner.adapter.getItem(i).equals(contacts.get(i))) {
					updated = true;
					break;
				}
			}
		}

		if (updated) {
			owner.filterText = null;
			owner.reloadContacts();
		}
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
