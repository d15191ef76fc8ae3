/*
 * Shows passive contacts using the same paging, refresh and load-on-scroll setup as the
 * marketplace screen. There is no separate empty view: the empty field is what the adapter's
 * hasHeader override returns, so the group_passive_hint header appears only after the server
 * reports zero objects. The pager sets that flag from each response and calls notifyDataSetChanged
 * so the adapter reads it again. adapter.hintEnabled again marks that a request is running and
 * holds back further page loads.
 */
package ru.dalvetix.screens.customergroups;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.customers.ui.ContactListAdapter;
import app.ui.service.list.AdapterListObserver;
import app.ui.service.list.BaseListAdapter;
import app.ui.service.list.DividerItemDecoration;
import app.ui.service.list.PaginatedLoader;
import app.util.PagedList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.results.ContactsResult;
import ru.dalvetix.model.Contact;
import ru.dalvetix.screens.ContactActivity;

public class PassiveCustomersActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ContactListAdapter.ContactClickListener {
    public SwipeRefreshLayout refreshLayout;
    public ContactListAdapter adapter;
    public RecyclerView.ItemDecoration itemDecoration;
    public RecyclerView recyclerView;

    public PassiveCustomersPager pager;

    /**
     * Read through hasHeader, so any change must be followed by notifyDataSetChanged for the
     * header to appear or disappear.
     */
    public boolean empty = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_passive_customers_group);

        logScreenStart();

        setActionBarTitle(getString(R.string.group_passive_customers));

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new DividerItemDecoration(this);
        recyclerView.addItemDecoration(itemDecoration);

        // The anonymous subclass supplies the passive-group hint text and ties the header to the
        // empty flag.
        adapter = new ContactListAdapter(PassiveCustomersActivity.this, PassiveCustomersActivity.this){
            @Override
            public String getHintText() {
                return PassiveCustomersActivity.this.getString(R.string.group_passive_hint);
            }

            @Override
            public boolean hasHeader() {
                return PassiveCustomersActivity.this.empty;
            }
        };
        AdapterListObserver<Contact> observer = new AdapterListObserver<Contact>(adapter) {
            @Override
            public int compare(Contact o1, Contact o2) {
                return 0;
            }

            @Override
            public boolean areContentsTheSame(Contact item1, Contact item2) {
                return item1.equals(item2);
            }

            @Override
            public boolean areItemsTheSame(Contact item1, Contact item2) {
                return item1.id == item2.id;
            }
        };
        PagedList<Contact> items = new PagedList<>(Contact.class, observer);
        adapter.items = items;
        pager = new PassiveCustomersPager(recyclerView, adapter, items);
        recyclerView.setAdapter(this.adapter);
        pager.reset();

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = adapter.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // Same end-of-list test as the marketplace screen: with 30 items, 6 attached rows
                // and first visible position 24, 30 - 6 = 24 <= 24, so a page is requested unless
                // one is still loading.
                if(!adapter.hintEnabled && (totalItemCount - visibleItemCount) <= pastVisibleItems) {
                    if(pager.hasMorePages()) {
                        pager.loadNextPage();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
    }

    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), PassiveCustomersActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    public void onContactClick(Contact contact) {
        Intent intent = new Intent(this, ContactActivity.class);
        intent.putExtra("contact_id", contact.id);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRefresh() {
        pager.reset();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public class PassiveCustomersPager extends PaginatedLoader<Contact> {

        public PassiveCustomersPager(RecyclerView recyclerView, BaseListAdapter<Contact> adapter, PagedList<Contact> items) {
            super(recyclerView, adapter, items);
        }

        @Override
        public void loadPage(int pageNumber, int pageItemCount) {
            // Blocks further page loads until this request finishes
            adapter.hintEnabled = true;
            recyclerView.removeItemDecoration(itemDecoration);
            RequestManager.getInstance().getPassiveContactsPage(pageNumber, "", new Callback<ContactsResult>() {
                @Override
                public void success(ContactsResult result, Response response) {
                    // Zero objects turns the header on. The divider removed for this request is
                    // not added back in this branch.
                    if(result.pagination.total_objects == 0) {
                        empty = true;
                        recyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        // The header is cleared and the divider restored only when the response
                        // reports current_page 0.
                        if (result.pagination.current_page == 0) {
                            empty = false;
                            recyclerView.getAdapter().notifyDataSetChanged();
                            recyclerView.addItemDecoration(itemDecoration);
                        }
                    }
                    // Unlike the marketplace pager, the flag is cleared and the spinner stopped
                    // before onPageLoaded adds the page.
                    adapter.hintEnabled = false;
                    getActivity().refreshLayout.setRefreshing(false);
                    onPageLoaded(result);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure leaves the list and the empty flag unchanged, so a refresh or a
                    // later scroll can retry.
                    adapter.hintEnabled = false;
                    getActivity().refreshLayout.setRefreshing(false);
                }
            });
        }

        private PassiveCustomersActivity getActivity() {
            return PassiveCustomersActivity.this;
        }
    }
}
