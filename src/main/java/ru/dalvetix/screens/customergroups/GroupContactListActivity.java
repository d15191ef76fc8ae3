/*
 * Lists the locally stored contacts that belong to one customer group, passed in as a parcelable
 * extra. The list is rebuilt in every onResume, so changes made in ContactActivity or
 * GroupToContactsActivity appear when the user returns. getGroup reads the extra once and caches
 * it. The add-contacts menu is inflated only while isOffline() is true and the group is not the
 * all-contacts group; onStateChanged invalidates the menu so a change in connection state runs
 * that test again.
 */
package ru.dalvetix.screens.customergroups;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.adapter.ContactAdapter;
import app.connection.ConnectionManager;
import app.salon.ui.BaseActivity;
import app.customers.ui.GroupContactNameComparator;
import app.storage.SalonUtils;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.screens.ContactActivity;

public class GroupContactListActivity extends BaseActivity {
    public static final String GROUP_EXTRA = GroupContactListActivity.class.getName() + ".GROUP";

    public ListView listView;
    public ContactAdapter adapter;
    public View progressView;
    public View emptyView;
    public CustomerGroup group;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();
        setContentView(R.layout.fragment_group_customers_list);

        listView = findViewById(R.id.list_view);
        progressView = findViewById(com.facebook.R.id.progress_bar);
        emptyView = findViewById(R.id.list_empty_view);

        // Finishing here when the extra is missing matters because the menu code and loadData
        // dereference getGroup().id without a null check.
        final CustomerGroup group = getGroup();
        if(group == null){
            finish();
            return;
        }

        setActionBarTitle(group.name);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                // No header views are added to this ListView, so the click position maps straight
                // to an adapter index.
                Contact item = adapter.getItem(position);
                Intent intent = new Intent(GroupContactListActivity.this, ContactActivity.class);
                intent.putExtra("contact_id", item.id);
                GroupContactListActivity.this.startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(isOffline() && getGroup().id != CustomerGroup.GROUP_ID_ALL) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.gropup_contact_list_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add_contacts:
                // The same group is passed on, so the editor works on the group shown here.
                GroupToContactsActivity.launch(this, getGroup(), 1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null group leaves GROUP_EXTRA unset, so the started activity finishes in onCreate.
     */
    public static void launch(Fragment fragment, CustomerGroup group, int requestCode){
        Intent intent = new Intent(fragment.getActivity(), GroupContactListActivity.class);
        if(group != null) {
            intent.putExtra(GROUP_EXTRA, group);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads every contact of the current user and sorts them by name. The all-contacts group keeps
     * all of them; any other group keeps only contacts whose hasGroup matches its id. For example,
     * with contacts A (groups 3, 7) and B (group 7), group 3 lists only A, while GROUP_ID_ALL
     * lists both.
     */
    private void loadData() {
        List<Contact> list = SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser());
        Collections.sort(list, new GroupContactNameComparator(this));
        List<Contact> groupList = new ArrayList<>();
        // Group id -4 stands for all contacts
        if(getGroup().id == CustomerGroup.GROUP_ID_ALL) {
            groupList.addAll(list);
        } else {
            for (Contact contact : list) {
                if (contact.hasGroup(getGroup().id)) {
                    groupList.add(contact);
                }
            }
        }
        emptyView.setVisibility(groupList.isEmpty()? View.VISIBLE : View.GONE);
        listView.setVisibility(groupList.isEmpty()? View.GONE : View.VISIBLE);
        progressView.setVisibility(View.GONE);
        // A new adapter is built on every call, so the list shows data read at the latest
        // onResume.
        adapter = new ContactAdapter(this, groupList, 1);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onStateChanged(ConnectionManager.ConnectionState connectionState) {
        super.onStateChanged(connectionState);
        invalidateOptionsMenu();
    }

    /**
     * Reads the intent extra only while the cached field is null; when the extra is absent it
     * stays null and is looked up again on each call.
     */
    public CustomerGroup getGroup() {
        if(group == null) {
            group = getIntent().getParcelableExtra(GROUP_EXTRA);
        }
        return group;
    }
}
