/*
 * Retrofit callback that finishes a group-membership edit in GroupToContactsActivity. On success,
 * it adds the activity's group to each added contact and removes it from each removed contact,
 * saving all of them in one ActiveAndroid transaction. It then returns RESULT_OK and closes the
 * activity. A failure does nothing, so the screen stays open.
 */
package app.customers.ui;

import android.app.Activity;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.screens.customergroups.GroupToContactsActivity;

public class ContactGroupUpdateCallback implements Callback {

    public final GroupToContactsActivity activity;
    public final List addedContacts;
    public final List removedContacts;


    public ContactGroupUpdateCallback(GroupToContactsActivity activity, List addedContacts, List removedContacts) {
        this.activity = activity;
        this.addedContacts = addedContacts;
        this.removedContacts = removedContacts;
    }

    @Override
    public void success(Object groupObj, Response response) {
        CustomerGroup group = (CustomerGroup)groupObj;
        ActiveAndroid.beginTransaction();
        for (Contact contact: (List<Contact>)addedContacts) {
            // Contacts with no group list yet get an empty one, so the add cannot hit null.
            if (contact.contact_groups == null) {
                contact.contact_groups = new ArrayList<>();
            }
            contact.contact_groups.add(activity.group);
            contact.save();
        }

        for (Contact contact: (List<Contact>)removedContacts) {
            // A contact with no group list has nothing to remove, so it is neither changed nor
            // saved.
            if (contact.contact_groups != null) {
                contact.contact_groups.remove(activity.group);
                contact.save();
            }
        }

        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
        // RESULT_OK tells the calling screen that memberships changed before the activity closes.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
