/*
 * Retrofit callback that finishes the fragment's activity with RESULT_OK and the received
 * contact's id under "contact_id" when the request succeeds. Failure does nothing, so the activity
 * stays open.
 */
package app.client.ui;

import android.app.Activity;
import android.content.Intent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;

/**
 * Returns the received contact id as the activity result.
 */
public class ContactSelectCallback implements Callback {

    public final CustomerEditFragment fragment;

    public ContactSelectCallback(CustomerEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
        // The response body must be a Contact, or this cast throws.
        Contact contact = (Contact) o;

        if (fragment.getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("contact_id", contact.id);

            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
            fragment.getActivity().finish();
        }
    }

    @Override
    public void failure(RetrofitError e) {

    }
}
