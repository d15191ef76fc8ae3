/*
 * Shows the marketplace contacts as a paged list with pull-to-refresh and load-on-scroll. onCreate
 * connects the RecyclerView, a ContactListAdapter, a PagedList observed through
 * AdapterListObserver and the inner pager, then calls pager.reset(); pull-to-refresh calls reset
 * again. Scrolling near the end asks the pager for the next page only while adapter.hintEnabled is
 * false, and the pager sets that flag for as long as a request is running. When the server reports
 * zero objects, the empty view replaces the list; the whole of its text is a link that opens a
 * catalog page in WebViewActivity.
 */
package ru.dalvetix.screens.customergroups;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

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
import ru.dalvetix.screens.WebViewActivity;

public class FromMPCustomersActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ContactListAdapter.ContactClickListener {
    public SwipeRefreshLayout refreshLayout;
    public ContactListAdapter adapter;
    public RecyclerView.ItemDecoration itemDecoration;
    public RecyclerView recyclerView;

    public FromMPCustomersPager pager;

    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_from_mp_group);

        logScreenStart();

        setActionBarTitle(getString(R.string.group_from_mp));

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);

        emptyView = findViewById(R.id.list_empty_view);

        // Reuses the layout's empty-view text and covers it, from index 0 to its length, with one
        // clickable span and one color span, so the whole sentence acts as a single link.
        SpannableString spanString = new SpannableString(emptyView.getText().toString());
        ClickableSpan clickableSpan =  new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FromMPCustomersActivity.this, WebViewActivity.class);
                intent.putExtra("url_extra", "https://shop.example/catalog");
                startActivity(intent);
            }
        };
        spanString.setSpan(clickableSpan, 0, spanString.length(), 0);
        int linkColor = getResources().getColor(R.color.main_green);
        ForegroundColorSpan linkColorSpan = new ForegroundColorSpan(linkColor);
        spanString.setSpan(linkColorSpan, 0, spanString.length(), 0);

        emptyView.setText(spanString);
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod; without this
        // the text would be colored but would not respond.
        emptyView.setMovementMethod(LinkMovementMethod.getInstance());

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new DividerItemDecoration(this);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new ContactListAdapter(this, this);
        // compare always returns 0, so the observer imposes no value ordering. Rows count as the
        // same item when their ids match and as unchanged when equals holds.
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
        // One PagedList is shared by the adapter, through adapter.items, and by the pager, so
        // pages the pager loads appear directly in the adapter.
        PagedList<Contact> items = new PagedList<>(Contact.class, observer);
        adapter.items = items;
        pager = new FromMPCustomersPager(recyclerView, adapter, items);
        recyclerView.setAdapter(this.adapter);
        pager.reset();

        // Asks for more once the end is visible. With 50 items, 8 attached rows and first visible
        // position 42, 50 - 8 = 42 <= 42, so the next page is requested if hasMorePages() is true.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = adapter.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // The hintEnabled check keeps a second request from starting while one is still
                // running, since each scroll event triggers this test.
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
        Intent intent = new Intent(fragment.getActivity(), FromMPCustomersActivity.class);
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
        // The refresh spinner is turned off in the pager's success and failure callbacks, not
        // here.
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

    /**
     * Fetches marketplace contact pages through RequestManager, passes each result to the
     * PaginatedLoader base through onPageLoaded and switches between the list and the empty view.
     */
    public class FromMPCustomersPager extends PaginatedLoader<Contact> {

        public FromMPCustomersPager(RecyclerView recyclerView, BaseListAdapter<Contact> adapter, PagedList<Contact> items) {
            super(recyclerView, adapter, items);
        }

        @Override
        public void loadPage(int pageNumber, int pageItemCount) {
            // Blocks further page loads until this request finishes
            adapter.hintEnabled = true;
            // The divider is removed before the request and added again on success, so the list
            // carries only one copy of it.
            recyclerView.removeItemDecoration(itemDecoration);
            RequestManager.getInstance().getMarketplaceContactsPage(pageNumber, "", new Callback<ContactsResult>() {
                @Override
                public void success(ContactsResult result, Response response) {
                    // An empty total shows the empty view with its link; any other total shows the
                    // list again, which also undoes an earlier empty state after a refresh.
                    if(result.pagination.total_objects == 0){
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    recyclerView.addItemDecoration(itemDecoration);
                    onPageLoaded(result);
                    // The flag is cleared only after onPageLoaded has added the page, so the
                    // scroll test sees the new item count before it may ask for another page.
                    adapter.hintEnabled = false;
                    getActivity().refreshLayout.setRefreshing(false);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure only the flag and the spinner are reset and the list is left as
                    // it was, so a later scroll or refresh can try again.
                    adapter.hintEnabled = false;
                    getActivity().refreshLayout.setRefreshing(false);
                }
            });
        }

        private FromMPCustomersActivity getActivity() {
            return FromMPCustomersActivity.this;
        }
    }
}
