/*
 * Retrofit callback for the contact request from ClientViewFragment.onResume. Either outcome hides
 * progress while the fragment has no contact. A success that is not equal to the current contact
 * goes into the holder, rebuilds the options menu, is assigned to the host ContactActivity's
 * contact field, and refreshes the actions and sessions; that cast needs the host to be a
 * ContactActivity.
 */
package app.client.ui;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;
import ru.dalvetix.screens.ContactActivity;

public class ContactRefreshCallback
      implements Callback<Contact> {
  public final ClientViewFragment fragment;

  public ContactRefreshCallback(ClientViewFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void success(Contact contact, Response response) {
    if (fragment.getActivity() != null) {
      if (ClientViewFragment.contactOf(fragment) == null) {
        AppUtils.hideProgress(true);
      }

      if (fragment.getContact() == null
          || !fragment.getContact().equals(contact)) {

        fragment.contactHolder.replaceIfSingle(contact);
        fragment.getActivity().invalidateOptionsMenu();
        ((ContactActivity) fragment.getActivity()).contact = fragment.getContact();
        fragment.updateContactActions();
        fragment.reloadSessions();
      }
    }
  }

  @Override
  public void failure(RetrofitError retrofitError) {
      if (ClientViewFragment.contactOf(fragment) == null) {
          AppUtils.hideProgress(true);
      }
  }
}
