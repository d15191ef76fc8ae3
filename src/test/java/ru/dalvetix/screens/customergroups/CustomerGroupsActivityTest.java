/*
 * Walks customer groups through their screens for a subscribed master. The first test creates a
 * group from the list in edit mode and assigns a client to it from that client's group picker. It
 * then renames the group, checking the client's groups on the server after each change. The second
 * test blocks a client from the contact editor and waits for the local change table to empty. It
 * then opens the group with id -2, expecting the blacklist screen to list only that client.
 */
package ru.dalvetix.screens.customergroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.callbacks.RequestManager;
import app.customers.ui.CustomerGroupListFragment;
import com.activeandroid.query.Select;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.screens.ContactActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Jobs 50–51: customer groups: create "VIP", add Maria to it, rename it; a blocked client is listed in the blacklist group. */
@RunWith(AppTestRunner.class)
public class CustomerGroupsActivityTest {

    @Test
    public void createGroupAddClientAndRename() {
        Accounts.master(true);
        Accounts.subscribe();
        Contact maria = Visits.contact("Maria Silva", "+5511900000001");
        CustomerGroupsActivity groups = Robolectric.buildActivity(CustomerGroupsActivity.class).setup().get();
        // The list is the activity's first fragment. Its adapter fills after start, so it is
        // awaited.
        CustomerGroupListFragment list = (CustomerGroupListFragment) groups.getSupportFragmentManager().getFragments().get(0);
        Ui.idleUntil(() -> list.adapter.getCount() > 0);
        shadowOf(groups).clickMenuItem(R.id.action_edit_category_on);
        // With edit mode on, a click on row 0 opens the group editor for a new group.
        list.onItemClick(list.listView, null, 0, 0);
        Intent createIntent = shadowOf(groups).getNextStartedActivity();
        CustomerGroupEditActivity create = Robolectric.buildActivity(CustomerGroupEditActivity.class, createIntent).setup().get();
        create.nameEdit.setText("VIP");
        shadowOf(create).clickMenuItem(R.id.action_save);
        Ui.idleUntil(create::isFinishing);
        // Robolectric does not route the editor's result to the group screen by itself, so it is
        // passed back by hand.
        shadowOf(groups).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());

        Intent toGroups = new Intent(groups, ContactToGroupsActivity.class).putExtra("CONTACT_ID", maria.id);
        ContactToGroupsActivity pick = Robolectric.buildActivity(ContactToGroupsActivity.class, toGroups).setup().get();
        // The picker must show exactly one row, the new group.
        Ui.idleUntil(() -> pick.adapter != null && pick.adapter.getCount() == 1);
        // The row view is built from the adapter and clicked directly to select the group.
        pick.adapter.getView(0, null, pick.listView).performClick();
        shadowOf(pick).clickMenuItem(R.id.action_save);
        Ui.idleUntil(pick::isFinishing);
        Contact onServer = Ui.call(cb -> RequestManager.getInstance().getContact(maria.id, cb));
        assertEquals("VIP", onServer.contact_groups.get(0).name);

        Ui.idleUntil(() -> list.adapter.items.stream().anyMatch(g -> "VIP".equals(g.name)));
        shadowOf(groups).clickMenuItem(R.id.action_edit_category_on);
        // Once the list holds the new group, edit mode and row 1 open that group's editor.
        list.onItemClick(list.listView, null, 1, 1);
        CustomerGroupEditActivity rename = Robolectric.buildActivity(CustomerGroupEditActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        assertEquals("VIP", rename.nameEdit.getText().toString());
        rename.nameEdit.setText("VIP Gold");
        shadowOf(rename).clickMenuItem(R.id.action_save);
        Ui.idleUntil(rename::isFinishing);
        onServer = Ui.call(cb -> RequestManager.getInstance().getContact(maria.id, cb));
        // The rename shows in the client's group list on the server.
        assertEquals("VIP Gold", onServer.contact_groups.get(0).name);
    }

    @Test
    public void blockedClientIsListedInBlacklistGroup() {
        Accounts.master(true);
        Accounts.subscribe();
        Contact maria = Visits.contact("Maria Silva", "+5511900000001");
        // A second client who stays unblocked and must not be listed.
        Visits.contact("Joao Souza", "+5511988880002");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("edit_contact_id", maria.id);
        ContactActivity editor = Robolectric.buildActivity(ContactActivity.class, edit).setup().get();
        editor.findViewById(R.id.edit_client_block).performClick();
        // Blocking is queued as a row in the change table. The test treats an empty table as
        // synced, then confirms the blocked flag on the server.
        Ui.idleUntil(() -> new Select().from(EntityChanges.class).count() == 0);
        assertTrue(Ui.<Contact>call(cb -> RequestManager.getInstance().getContact(maria.id, cb)).isBlocked());
        // Settles pending work before the groups screen is built.
        Ui.settle();

        CustomerGroupsActivity groups = Robolectric.buildActivity(CustomerGroupsActivity.class).setup().get();
        CustomerGroupListFragment list = (CustomerGroupListFragment) groups.getSupportFragmentManager().getFragments().get(0);
        Ui.idleUntil(() -> list.adapter.items.stream().anyMatch(g -> g.id == -2));
        // The group with id -2 is the entry whose click opens the blacklist screen. Its position
        // is looked up in the items, not assumed.
        list.onItemClick(list.listView, null, list.adapter.items.indexOf(list.adapter.items.stream().filter(g -> g.id == -2).findFirst().get()), 0);
        BlackListGroupActivity blacklist = Robolectric.buildActivity(BlackListGroupActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        assertEquals(1, blacklist.adapter.getCount());
        assertEquals("Maria Silva", blacklist.adapter.getItem(0).name);
    }
}
