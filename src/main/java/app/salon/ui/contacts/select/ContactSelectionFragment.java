/*
 * Lists the client groups, with an "All clients" entry first, and turns a tap into a group pick
 * sent to the hosting activity. onCreateView finds the views and makes the fragment the list's
 * click listener; onResume rebuilds groups and the adapter; onItemClick looks up the tapped group
 * by its position and gathers its clients through contactsOf.
 */
package app.salon.ui.contacts.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.client.ui.BaseFragment;
import app.contacts.select.ContactSelectionSource;
import app.storage.SalonUtils;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.customergroups.CustomerGroup;

/**
 * The groups tab of the recipient pickers: a tap on a client group picks the whole group and hands
 * its id and its clients to the host (OnSelectionListener). Nothing is picked one by one here, so
 * getSelectedContacts is empty.
 */
public class ContactSelectionFragment extends BaseFragment implements ContactSelectionSource, AdapterView.OnItemClickListener {

    public interface OnSelectionListener {
        void onContactsSelected(int groupId, List<Contact> contacts);
    }

    /**
     * Set in onCreateView; onResume uses them, so it relies on the view having been created first.
     */
    public ListView listView;
    public View progressBar;
    public View emptyView;
    /**
     * Kept in the same order as the adapter's names, so list position n is groups.get(n), which
     * onItemClick relies on.
     */
    public List<CustomerGroup> groups = new ArrayList<>();

    @Override
    public String getScreenName() {
        return "ContactSelectionFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_group_list, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.list_empty_view);
        view.findViewById(R.id.about_pro).setVisibility(View.GONE);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // "All clients" comes first, then the stored groups.
        groups = new ArrayList<>();
        groups.add(new CustomerGroup(CustomerGroup.GROUP_ID_ALL, getString(R.string.group_all)));
        // ActiveAndroid query for every stored group; a null result leaves only the "All clients"
        // row.
        List<CustomerGroup> stored = new Select().from(CustomerGroup.class).execute();
        if (stored != null) {
            groups.addAll(stored);
        }
        ArrayList<String> names = new ArrayList<>();
        for (CustomerGroup group : groups) {
            names.add(group.name);
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        // The list is filled synchronously here, so the spinner and the empty view are hidden;
        // even with no stored groups the "All clients" row is there.
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomerGroup group = groups.get(position);
        // A host that does not implement OnSelectionListener gets nothing, and the tap is ignored.
        if (getActivity() instanceof OnSelectionListener) {
            ((OnSelectionListener) getActivity()).onContactsSelected(group.id, contactsOf(group));
        }
    }

    /**
     * The stored clients of a group; the "all" group holds every client.
     */
    public static List<Contact> contactsOf(CustomerGroup group) {
        List<Contact> result = new ArrayList<>();
        for (Contact contact : SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser())) {
            // Example: for a group with id 5 only clients whose hasGroup(5) is true are kept; for
            // GROUP_ID_ALL the test is skipped and every client of the current user is returned.
            if (group.id == CustomerGroup.GROUP_ID_ALL || contact.hasGroup(group.id)) {
                result.add(contact);
            }
        }
        return result;
    }

    @Override
    public List<Contact> getSelectedContacts() {
        return new ArrayList<>();
    }
}
