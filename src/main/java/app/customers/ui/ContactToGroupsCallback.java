/*
 * Retrofit callback that closes the contact-to-groups screen when the request succeeds; a failure
 * leaves the screen open.
 */
package app.customers.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;
import ru.dalvetix.screens.customergroups.ContactToGroupsActivity;

public class ContactToGroupsCallback implements Callback {

    public final ContactToGroupsActivity activity;

    public ContactToGroupsCallback(ContactToGroupsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Object gr, Response response) {
        // The response body is cast to Contact; a body of another type throws ClassCastException
        // before finish runs.
        Contact cont = (Contact) gr;
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {
    }

}
