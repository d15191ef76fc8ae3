/*
 * Shows the current user's contacts in a list that reloads on each resume and after a contact
 * screen returns, filtered by a search query. onCreateView builds the list with its footers, an
 * optional session header when the attached activity allows picking, and item clicks that either
 * hand a contact back or open its profile. loadContacts fetches and sorts on the thread pool, then
 * on the main thread drops stale results, reuses the adapter when the contacts match in order, or
 * installs a new adapter with its empty and invite views. searchQuery and needsReload decide
 * whether a load runs and whether its result is applied.
 */
package app.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.leeloostore.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import app.availability.InviteClients;
import app.connection.OnlineAwareFragment;
import app.storage.SalonUtils;
import app.ui.adapter.ContactAdapter;
import app.util.AppUtils;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.ContactActivity;
import ru.dalvetix.sync.offline.sync.contacts.ContactsHolder;
import ru.dalvetix.view.TransparentButton;

/**
 * Base list of contacts. It casts itself to CustomerListFragment in onCreateView and after loading, so
 * any other subclass throws ClassCastException.
 */
public abstract class ClientListFragment extends OnlineAwareFragment {
    /**
     * Null until onCreateView runs; loadContacts returns early while it is null.
     */
    public ListView listView;
    public ProgressBar progressBar;
    /**
     * First holds the whole footer layout added to the list, then is reassigned to the progress
     * bar inside it, so refreshList hides only the bar and the footer row stays in the list.
     */
    public View loadingFooter;
    public LinearLayout footerView;
    public View emptyView;

    /**
     * The value 1 selects pick mode in the item click handler; the same value is passed to every
     * new ContactAdapter.
     */
    public int mode;
    public ContactAdapter contactAdapter;

    /**
     * Trimmed query of the latest started load. It starts empty, and onPostExecute compares
     * against it to discard results of older queries.
     */
    public String searchQuery = "";
    public ContactsHolder contactsHolder;
    /**
     * Forces the next loadContacts to run even with an unchanged query. It starts true, is set
     * again after the contact screen returns, and is cleared only when a result is actually
     * applied.
     */
    public boolean needsReload = true;

    /**
     * Assigned in onAttach only when the activity implements ContactPickListener; when it stays
     * null, pick mode ends the activity with a result instead.
     */
    public ContactPickListener pickListener;

    public InviteClients inviteHelper;

    /**
     * Contract with the hosting activity: isPickEnabled decides whether the session header is
     * added, and onContactPicked receives the tapped contact in pick mode.
     */
    public static interface ContactPickListener {
        boolean isPickEnabled();

        void onContactPicked(Contact contact);

        void onPickCancelled();
    }

    /**
     * The progress indicators are hidden as soon as the load is requested, not when it finishes,
     * and the load itself is skipped unless needsReload is set or the query changed.
     */
    public void refreshList() {
        loadContacts(searchQuery);
        progressBar.setVisibility(View.GONE);
        loadingFooter.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the import, refresh and free time views belong to the concrete clients screen
        CustomerListFragment clients = (CustomerListFragment) this;
        // inflate view
        final View view = inflater.inflate(R.layout.fragment_client_list, container, false);
        listView = view.findViewById(R.id.client_list_list_view);
        // Inflated with no parent; it is added to the list later, below the loading footer.
        footerView = (LinearLayout) inflater.inflate(R.layout.list_footer_view_empty, null);
        loadingFooter = inflater.inflate(R.layout.list_footer_loading, null);

        listView.addFooterView(loadingFooter);

        // From here on loadingFooter refers to the progress bar child, while the footer layout
        // added above stays attached to the list.
        loadingFooter = loadingFooter.findViewById(R.id.progress_bar);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_indicator);
        emptyView = view.findViewById(R.id.client_list_empty_view);
        clients.actionButton = (TransparentButton) view.findViewById(R.id.import_clients_button);
        clients.actionButton.setOnClickListener(new RequestClickListener(clients));
        clients.emptyText = (TextView) view.findViewById(R.id.import_clients_subtitle);
        TextView clientsPrivacyPolicy = (TextView) view.findViewById(R.id.clients_privacy_policy);
        // Both spans cover the whole text, so the entire caption goes to PrivacyPolicySpan and is
        // drawn in opaque grey; LinkMovementMethod is what lets taps on the text reach the span.
        SpannableString link = new SpannableString(clientsPrivacyPolicy.getText());
        link.setSpan(new PrivacyPolicySpan(clients), 0, link.length(), 0);
        link.setSpan(new ForegroundColorSpan(0xFF808080), 0, link.length(), 0);
        clientsPrivacyPolicy.setText(link);
        clientsPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // The layout is detached from its inflated parent because a view that still has a parent
        // cannot be added to the list as a header.
        clients.contentLayout = (LinearLayout) view.findViewById(R.id.create_free_time_layout);
        ((ViewGroup) clients.contentLayout.getParent()).removeView(clients.contentLayout);

        // The online check happens once, when the view is created; the button is not shown again
        // here if the connection returns later.
        if (!clients.isOnline()) {
            clients.actionButton.setVisibility(View.GONE);
        }
        // if there is a callback then we can create session
        if (pickListener != null && pickListener.isPickEnabled()) {
            // A ListView header needs AbsListView.LayoutParams; params of another type would make
            // the list fail when it lays the header out.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            clients.contentLayout.setLayoutParams(lp);
            listView.addHeaderView(clients.contentLayout);
            Switch recurrent = (Switch) clients.contentLayout.findViewById(R.id.edit_session_switch);
            recurrent.setOnCheckedChangeListener(new CheckedChangeListener(clients));
        }

        clients.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        clients.refreshLayout.setOnRefreshListener(new MasterRefreshListener(clients));

        inviteHelper = new InviteClients(this);

        // Added after the loading footer, so it sits below the progress row.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header rows, so the header count is subtracted to get the
                // adapter index. With the session header, position 1 maps to contact 0; the header
                // itself (-1) and the footers (index >= count) are ignored.
                int realPosition = position - listView.getHeaderViewsCount();
                if (realPosition >= 0 && realPosition < contactAdapter.getCount()) {
                    Contact item = contactAdapter.getItem(realPosition);

                    // in pick mode hand the contact back, otherwise open its profile
                    if (mode == 1) {
                        if (pickListener != null) {
                            pickListener.onContactPicked(item);
                        } else {
                            // Without a listener the hosting activity is finished with RESULT_OK
                            // and the contact id as its result.
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("contact_id", item.id);
                            getActivity().setResult(Activity.RESULT_OK, resultIntent);
                            getActivity().finish();
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), ContactActivity.class);
                        intent.putExtra("contact_id", item.id);

                        // Request code 1 is the one onActivityResult checks before forcing a
                        // reload.
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });

        // Stays visible until refreshList hides it in onResume.
        progressBar.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onPause() {

        listView.getFirstVisiblePosition();
        View topView = listView.getChildAt(0);
        if (topView != null) {
            topView.getTop();
            listView.getPaddingTop();
        }

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result is ignored for any request; every other result code for request 1,
        // not only RESULT_OK, triggers a reload.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (requestCode == 1) {
            // Set first so loadContacts runs even though the query has not changed.
            needsReload = true;
            loadContacts(searchQuery);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ContactPickListener) {
            pickListener = (ContactPickListener) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because needsReload starts true, the first resume always loads; later resumes load only
        // after it is set again.
        refreshList();
    }

    public void loadContacts(final String query) {
        // Before the view exists or after the fragment is detached nothing loads, and needsReload
        // keeps its value.
        if ((listView == null) || (getActivity() == null)) {
            return;
        }

        // Runs when a reload is forced or the trimmed query differs ignoring case from the last
        // one, so "anna" after "Anna " is skipped unless needsReload is set. query must not be
        // null, since it is trimmed.
        if (needsReload || ((searchQuery == null) || !searchQuery.equalsIgnoreCase(query.trim()))) {
            // Stored before the task starts so later calls and the stale check in onPostExecute
            // compare against the newest query.
            searchQuery = query.trim();
            AsyncTask<Void, Void, List<Contact>> asyncTask = new AsyncTask<Void, Void, List<Contact>>() {
                @Override
                public List<Contact> doInBackground(Void... voids) {
                    List<Contact> contacts;
                    // The blank check is made on the untrimmed query; otherwise the search uses
                    // its trimmed form.
                    if (AppUtils.isBlank(query)) {
                        contacts = SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser());
                    } else {
                        contacts = SalonUtils.searchContacts(GlobalData.getInstance().getCurrentUser(), query.trim());
                    }

                    // Sorts the returned list in place by name, ignoring case.
                    Collections.sort(contacts, new ContactNameComparator());
                    return contacts;
                }

                @Override
                public void onPostExecute(List<Contact> contacts) {
                    // Results are dropped if the fragment was detached meanwhile or the query
                    // has changed since, leaving needsReload as it was.
                    if (getActivity() == null || !query.trim().equals(searchQuery)) {
                        super.onPostExecute(contacts);
                        return;
                    }

                    // A new holder is created for every applied result, even when the adapter
                    // below turns out to be reused.
                    contactsHolder = new ContactsHolder(ClientListFragment.this, contacts, new RefreshRunnable(ClientListFragment.this));
                    needsReload = false;

                    // When the adapter already shows equal contacts in the same order it is only
                    // notified; the empty view, invite layout and height update are then skipped.
                    // For example, three shown and three loaded, all equal, ends here.
                    if (contactAdapter != null && contactAdapter.getCount() == contacts.size()) {
                        // check if all contacts are the same
                        boolean allEqual = true;
                        for (int i = 0; i < contactAdapter.getCount(); i++) {
                            if (!contactAdapter.getItem(i).equals(contacts.get(i))) {
                                allEqual = false;
                                break;
                            }
                        }
                        if (allEqual){
                            contactAdapter.notifyDataSetChanged();
                            return;
                        }
                    }

                    // Without a root view the empty and invite handling is skipped, but the
                    // adapter is still replaced.
                    if (getView() != null) {
                        if (contacts.isEmpty() && TextUtils.isEmpty(query)) {
                            // the invite layout is added below
                        } else {
                            // Any invite layout injected by an earlier load is removed, so it
                            // remains only for an empty list with no query.
                            ViewGroup bottomLayout = (ViewGroup) getView().findViewById(R.id.bottomLayout);
                            if (bottomLayout != null) {
                                View includeInvite = bottomLayout.findViewById(R.id.invite_injected_layout);
                                if (includeInvite != null) {
                                    bottomLayout.removeView(includeInvite);
                                }
                            }
                        }

                        // The invite layout is added only for an empty list with an empty query;
                        // an empty search result just shows the empty view.
                        if (contacts.isEmpty()) {
                            listView.setEmptyView(emptyView);
                            if (TextUtils.isEmpty(query)) {
                                inviteHelper.addInviteView((ViewGroup) getView().findViewById(R.id.bottomLayout));
                            }
                        }
                    }

                    contactAdapter = new ContactAdapter(getActivity(), contacts, mode);
                    listView.setAdapter(contactAdapter);

                    CustomerListFragment clients = (CustomerListFragment) ClientListFragment.this;
                    // The height update runs only when at least one contact is shown.
                    if (contactAdapter.getCount() > 0) {
                        ListHeightUpdater readyAction = new ListHeightUpdater(clients);
                        // run once the list has been laid out
                        if (listView.getHeight() != 0) {
                            // onPostExecute runs on the main thread, so the direct run is the
                            // usual path and posting is the fallback.
                            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                                readyAction.run();
                            } else {
                                listView.post(readyAction);
                            }
                        } else {
                            // A height of 0 means the list has not been laid out yet, so the
                            // update waits for the next layout pass.
                            listView.getViewTreeObserver().addOnGlobalLayoutListener(new OneShotLayoutListener(clients, readyAction));
                        }
                    }

                    super.onPostExecute(contacts);
                }
            };

            try {
                // The thread pool lets loads overlap; results of older queries are dropped by the
                // query check in onPostExecute. If the executor refuses the task, the load is lost
                // and needsReload keeps its value.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            } catch (RejectedExecutionException e) {
                // the load is skipped when the executor refuses the task
            }
        }
    }
}
