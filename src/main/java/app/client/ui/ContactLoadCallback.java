/*
 * Retrofit callback that installs a loaded contact into a SessionEditFragment while the fragment
 * has an activity. The first result creates the fragment's ContactsHolder, later results replace
 * its contact through replaceIfSingle, and updateContact then refreshes the screen; failures are
 * ignored.
 */
package app.client.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;
import ru.dalvetix.sync.offline.sync.contacts.ContactsHolder;

public class ContactLoadCallback
      implements Callback<Contact> {
  public final SessionEditFragment fragment;

  public ContactLoadCallback(SessionEditFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void success(Contact contact, Response  response) {
    if (fragment.getActivity() != null) {
      if (fragment.contactHolder == null) {
        fragment.contactHolder = new ContactsHolder(fragment, contact);
      } else {
        fragment.contactHolder.replaceIfSingle(contact);
      }
      fragment.updateContact();
    }
  }

  @Override
  public void failure(RetrofitError error) {
  }
}
