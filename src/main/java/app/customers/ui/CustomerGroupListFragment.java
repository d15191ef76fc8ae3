/*
 * Fragment that shows customer groups and lets the user open or edit them. Loader 101
 * (CustomerGroupLoader) fills adapter.items. The adapter's notifyDataSetChanged adds special
 * groups in view mode and strips the leading special groups in edit mode, where row 0 becomes a
 * "create group" row. Row taps and the edit toggle run only through
 * runIfSubscribed("contact_groups"). Taps open group screens, or the editor with request code 1,
 * and a RESULT_OK for that code toggles edit mode back. The menu exists only online, and each
 * connection change rebuilds it.
 */
package app.customers.ui;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;
import app.connection.ConnectionManager;
import app.connection.OnlineAwareFragment;
import app.customergroups.ui.loader.CustomerGroupLoader;
import app.util.AppUtils;
import app.util.LocaleHelper;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.screens.customergroups.BlackListGroupActivity;
import ru.dalvetix.screens.customergroups.CustomerGroupEditActivity;
import ru.dalvetix.screens.customergroups.FromMPCustomersActivity;
import ru.dalvetix.screens.customergroups.GroupContactListActivity;
import ru.dalvetix.screens.customergroups.PassiveCustomersActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Фрагмент для отображения списка с группами клиентов.
 */

public class CustomerGroupListFragment extends OnlineAwareFragment implements AdapterView.OnItemClickListener {

    // состояние редактирования
    public boolean editMode = false;

    public View progressBar;
    public View emptyView;
    public ListView listView;
    public CustomerGroupAdapter adapter;
    /**
     * Cached contact list used for per-group counts; it is reset to null on each load and refilled
     * only when the row with id -4 is drawn.
     */
    public List<Contact> contacts;
    public TextView aboutProView;


    /**
     * Loader callbacks that copy each non-null result into the adapter and hide the progress bar.
     */
    public LoaderManager.LoaderCallbacks<List<CustomerGroup>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<CustomerGroup>>() {
                @Override
                public Loader<List<CustomerGroup>> onCreateLoader(int id, Bundle args) {
                    return new CustomerGroupLoader(getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<CustomerGroup>> loader, List<CustomerGroup> data) {
                    // Null means the remote fetch failed, so the current rows and the progress bar
                    // stay as they are.
                    if (data != null) {
                        // Dropping the cache makes the next draw of the -4 row read contacts
                        // again, so counts follow the new groups.
                        contacts = null;
                        adapter.items.clear();
                        adapter.items.addAll(data);
                        // This goes through the adapter override, which adds or strips special
                        // groups to suit the current mode.
                        adapter.notifyDataSetChanged();

                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<CustomerGroup>> loader) {}
            };

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
        // Every connection state goes to default, because the menu depends on isOnline in
        // onCreateOptionsMenu.
        switch (state) {
            default:
                // пересоздаем меню
                getActivity().invalidateOptionsMenu();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1 is the one passed to CustomerGroupEditActivity.start, which is only reached
            // in edit mode, so a successful edit flips back to view mode.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    toggleEditMode();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_customer_group_list, container, false);
        listView = (ListView)parentView.findViewById(R.id.list_view);
        progressBar = parentView.findViewById(R.id.progress_bar);
        emptyView = parentView.findViewById(R.id.list_empty_view);
        aboutProView = (TextView)parentView.findViewById(R.id.about_pro);

        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // The whole string is made clickable and green; LinkMovementMethod is what lets the
        // ClickableSpan receive taps. The view starts hidden.
        String proStr = getString(R.string.profile_pro_version);
        SpannableString spannableString = new SpannableString(proStr);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Analytics.instance.trackEvent("GroupListFragment.Pro_version.start");
                AppUtils.openProVersion(getActivity());
            }
        };
        spannableString.setSpan(clickableSpan, 0, spannableString.length(),0);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)),
                0,spannableString.length(),0);
        aboutProView.setText(spannableString);
        aboutProView.setMovementMethod(LinkMovementMethod.getInstance());
        aboutProView.setVisibility(View.GONE);

        return parentView;
    }

    @Override
    public String getScreenName() {
        return "GroupListFragment";
    }

    /**
     * Меняет состояние редактирования
     */
    public final void toggleEditMode() {
        // Refreshing the menu swaps the on and off items. Notifying the adapter reshapes items for
        // the new mode and adds or drops the create row.
        editMode = !editMode;
        getActivity().invalidateOptionsMenu();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Offline, no menu is inflated, so edit mode cannot be toggled from here.
        if (isOnline()) {
            inflater.inflate(R.menu.customer_group_menu, menu);
            menu.findItem(R.id.action_edit_category_on).setVisible(!editMode);
            menu.findItem(R.id.action_edit_category_off).setVisible(editMode);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new CustomerGroupAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // restartLoader replaces any earlier loader 101, so each new view gets a fresh load bound
        // to the new adapter.
        getLoaderManager().restartLoader(101, new Bundle(), loaderCallbacks);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        runIfSubscribed("contact_groups", () -> {
            if (!editMode) {
                CustomerGroup customerGroup = adapter.items.get(position);
                // Special groups: -1 and -3 open only when online and otherwise fall through to
                // the toast, -2 and -4 open in either state, and any other special id does
                // nothing.
                if(customerGroup.isSpecial()){
                    switch (customerGroup.id) {
                        case -1:
                            if (isOnline()) {
                                FromMPCustomersActivity.start(this);
                                return;
                            }
                            break;
                        case -2:
                            BlackListGroupActivity.start(this, customerGroup, 2);
                            return;
                        case -3:
                            if (isOnline()) {
                                PassiveCustomersActivity.start(this);
                                return;
                            }
                            break;
                        case -4:
                            GroupContactListActivity.launch(this, customerGroup, 2);
                            return;
                        default:
                            return;
                    }
                    Toast.makeText(getActivity(), R.string.not_available_offline, Toast.LENGTH_SHORT).show();
                } else {
                    GroupContactListActivity.launch(this, customerGroup, 2);
                }
            } else {
                // In edit mode, row 0 is the create row, so null is passed to mean a new group;
                // row n maps to items[n-1], for example row 3 to items[2].
                CustomerGroupEditActivity.start(this,
                        position > 0 ? ((CustomerGroup)adapter.getItem(position - 1)) : null, 1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_category_on:
            case R.id.action_edit_category_off:
                runIfSubscribed("contact_groups", () -> toggleEditMode());
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class CustomerGroupAdapter extends BaseAdapter {

        public ArrayList<CustomerGroup> items = new ArrayList<>();

        @Override
        public int getCount() {
            // Edit mode adds one extra row for "create group".
            return items.size() + (editMode ? 1 : 0);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the list, reached only by the extra edit-mode row, use the normal
            // layout; only id -1 gets the second layout.
            if (position >= items.size()) {
                return 0;
            }

            CustomerGroup group = items.get(position);
            if (group.id == -1) {
                return 1;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Indexes items directly; edit-mode callers subtract one themselves, as onItemClick
            // does.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is; ListView only hands back views of the same type, so
            // the layout matches.
            if (convertView == null) {
                convertView = getItemViewType(position) == 0 ?
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false) :
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category_form_mp, parent, false);
            }

            convertView.findViewById(R.id.disclosure)
                    .setVisibility(editMode ? View.VISIBLE : View.GONE);

            TextView nameView = (TextView)convertView.findViewById(R.id.name);
            // Row 0 in edit mode is the create row: it shows a label and a plus icon and hides the
            // count.
            if (editMode && position == 0) {
                    LayoutInflater.from(getActivity())
                            .inflate(R.layout.list_item_category, listView, false);
                    nameView.setText(R.string.customer_group_create);
                    AppUtils.setLeftDrawable(nameView, R.drawable.ic_event_add_service);
                    nameView.setCompoundDrawablePadding((int)AppUtils.dpToPx(8.0F, getActivity()));
                    convertView.findViewById(R.id.count).setVisibility(View.GONE);
            } else {
                // Edit mode shifts rows by one for the create row; for example, position 2 shows
                // items[1].
                CustomerGroup contactGroup = items.get(editMode ? position - 1 : position);
                nameView.setText(contactGroup.name);
                // Clears the icon that a recycled create row may still carry.
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                TextView contactCountView = (TextView)convertView.findViewById(R.id.count);
                if (contactCountView != null) {
                    int contactCount = 0;
                    // The -4 row counts every contact and fills the cache on demand. Positive ids
                    // count contacts that have the group, but only once the cache exists, so their
                    // counts stay 0 until the -4 row has been drawn. Other special ids count 0.
                    if (contactGroup.id == -4) {
                        if (contacts == null) {
                            contacts = SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser());
                        }
                        contactCount = contacts.size();
                    } else if (contactGroup.id > 0) {
                        if (contacts != null) {
                            for (Contact contact: contacts) {
                                if (contact.hasGroup(contactGroup.id)) {
                                    contactCount++;
                                }
                            }
                        }
                    }

                    // Counts are hidden in edit mode and whenever they are zero.
                    if (editMode || contactCount <= 0) {
                        contactCountView.setVisibility(View.GONE);
                    } else {
                        contactCountView.setVisibility(View.VISIBLE);
                        contactCountView.setText(Integer.toString(contactCount));
                    }
                }
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // In view mode, special groups are added through CustomerGroup.addSpecialGroups. In
            // edit mode, only the leading run of special groups is removed, so a special group
            // after the first regular one stays.
            if (!editMode) {
                CustomerGroup.addSpecialGroups(getActivity(), items);
            } else {
                for (;;) {
                    if (!items.isEmpty() && items.get(0).isSpecial()) {
                        items.remove(0);
                    } else {
                        break;
                    }
                }
            }
            // The base call then redraws the list with the reshaped items and new row count.
            super.notifyDataSetChanged();
        }
    }

}
