/*
 * Lets the user tick which local contacts belong to a group, then saves only what changed. Two
 * ContactSelection objects are built from the same sorted contact list: selection, which the
 * checkbox adapter changes, and original, which is left as the baseline. On save, findAdded and
 * findRemoved compare the two. If both results are empty the screen just closes; otherwise it
 * sends updateGroupContacts a JSON body of added and removed ids, and ContactGroupUpdateCallback
 * handles the reply.
 */
package ru.dalvetix.screens.customergroups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.leeloostore.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.api.callbacks.CustomerGroupCallback;
import app.api.callbacks.RequestManager;
import app.api.ApiProvider;
import app.salon.ui.BaseActivity;
import app.customers.ui.ContactCheckAdapter;
import app.customers.ui.ContactGroupUpdateCallback;
import app.customers.ui.SelectionMap;
import app.util.AppUtils;
import app.storage.SalonUtils;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.customergroups.CustomerGroup;

public class GroupToContactsActivity extends BaseActivity {
    public static final String GROUP_EXTRA = GroupToContactsActivity.class.getName() + ".GROUP";

    public ListView listView;
    public ContactCheckAdapter adapter;
    public View progressView;
    public View emptyView;
    public CustomerGroup group;

    public ContactSelection selection;
    public ContactSelection original;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // launch always puts this extra, and group.name and group.id are used below without a null
        // check, so the screen needs a group.
        group = getIntent().getParcelableExtra(GROUP_EXTRA);
        setContentView(R.layout.activity_group_to_contact);

        setActionBarTitle(group.name);

        listView = findViewById(R.id.list_view);
        progressView = findViewById(com.facebook.R.id.progress_bar);
        emptyView = findViewById(R.id.list_empty_view);

        // Inflated with the list as parent but not attached, so its layout params fit the
        // ListView. It is added before setAdapter because older Android versions accept header
        // views only before an adapter is set.
        final TextView greeting = (TextView) getLayoutInflater().inflate(R.layout.list_item_text_hint, listView, false);
        greeting.setText(R.string.group_client_add_hint);
        listView.addHeaderView(greeting);

        List<Contact> list = SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser());
        // Case-insensitive order, so "anna" sorts before "Boris".
        Collections.sort(list, new Comparator<Contact>() {
            @Override
            public int compare(Contact p1, Contact p2){
                return p1.getName().compareToIgnoreCase(p2.getName());
            }
        });
        emptyView.setVisibility(list.isEmpty()? View.VISIBLE : View.GONE);
        listView.setVisibility(list.isEmpty()? View.GONE : View.VISIBLE);
        progressView.setVisibility(View.GONE);
        // The two selections must be separate instances built the same way. If they shared one
        // object, the diff on save would always be empty.
        selection = new ContactSelection(list, group.id);
        original = new ContactSelection(list, group.id);
        adapter = new ContactCheckAdapter(this, selection);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_session, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no return here, so execution goes on to the save check; the two item ids
        // differ, so only one branch does anything.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        if(item.getItemId() == R.id.action_save){
            List<Contact> added = selection.findAdded(original);
            List<Contact> removed = selection.findRemoved(original);
            // No changes means no network call: the screen simply closes.
            if(added.isEmpty() && removed.isEmpty()){
                finish();
            } else {
                RequestManager requestManager = RequestManager.getInstance();
                int groupId = group.id;
                ContactGroupUpdateCallback callback = new ContactGroupUpdateCallback(this, added, removed);
                // The progress indicator is shown before the request, and the callback deals with
                // the outcome.
                AppUtils.showProgress(false);
                SalonsAPI api = ApiProvider.getApi();
                // Body: {"contact_group": {"contacts": {"add_contact_ids": [...], "remove_contact_ids": [...]}}}
                JsonObject body = new JsonObject();
                JsonObject contactGroup = new JsonObject();
                JsonObject contacts = new JsonObject();
                body.add("contact_group", contactGroup);
                contactGroup.add("contacts", contacts);
                // Each key is written only when its list has entries. Adding ids 5 and 9 and
                // removing none gives {"contact_group":{"contacts":{"add_contact_ids":[5,9]}}}.
                if(!added.isEmpty()) {
                    JsonArray addedIds = new JsonArray();
                    for (Contact contact : added) {
                        addedIds.add(new JsonPrimitive(contact.id));
                    }
                    contacts.add("add_contact_ids", addedIds);
                }
                if(!removed.isEmpty()) {
                    JsonArray removedIds = new JsonArray();
                    for (Contact contact : removed) {
                        removedIds.add(new JsonPrimitive(contact.id));
                    }
                    contacts.add("remove_contact_ids", removedIds);
                }
                // The group id goes in the call itself, not in the body; the user token comes from
                // RequestManager.
                api.updateGroupContacts(groupId, requestManager.getToken(), body, new CustomerGroupCallback(requestManager, callback));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static void launch(Activity activity, CustomerGroup group, int requestCode){
        Intent intent = new Intent(activity, GroupToContactsActivity.class);
        intent.putExtra(GROUP_EXTRA, group);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * limit carries the group id here (see the constructor calls), and computeValue tests whether the
     * contact is already in that group.
     */
    public class ContactSelection extends SelectionMap {

        public ContactSelection(List<Contact> items, int groupId) {
            super(items, groupId);
        }

        @Override
        public boolean computeValue(Object object) {
            // Sets the starting checked state of each row: true when the contact already belongs
            // to the group. The cast assumes the map holds only Contact objects, as the
            // constructor receives.
            return ((Contact) object).hasGroup(limit);
        }
    }
}
