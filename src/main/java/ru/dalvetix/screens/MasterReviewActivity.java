/*
 * Shows the current master's reviews as a paged, pull-to-refresh list, newest first. ReviewAdapter
 * renders each Review and ReviewPaginator fetches pages through RequestManager, both sharing one
 * PagedList whose observer sorts and diffs the items. The adapter's hintEnabled flag is set while
 * a request is in flight, and the scroll listener checks it before asking for the next page, so
 * scrolling never starts a second load while one is running. Each response switches between the
 * list and an empty view that offers client invitations.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;
import app.onboarding.CourseManager;
import app.salon.ui.BaseActivity;
import app.availability.InviteClients;
import app.ui.service.list.AdapterListObserver;
import app.ui.service.list.BaseListAdapter;
import app.ui.service.list.DividerItemDecoration;
import app.ui.service.list.PaginatedLoader;
import app.util.AppUtils;
import app.util.PagedList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.ReviewPaginationResult;
import ru.dalvetix.model.marketplace.Review;

public class MasterReviewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static class ReviewAdapter extends BaseListAdapter<Review> {

        public boolean loading = false;

        public ReviewAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ReviewViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_review, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ReviewViewHolder viewHolder = (ReviewViewHolder) holder;
            // items is the shared PagedList assigned in onCreate before setAdapter, so position
            // indexes it directly.
            Review review = items.get(position);
            viewHolder.ratingBar.setRating(review.rating);
            Contact customer = review.customer;
            // customer is optional; without one, the name view is cleared.
            if (customer != null) {
                viewHolder.nameView.setText(customer.getName());
            } else {
                viewHolder.nameView.setText("");
            }
            // created_at is also the sort key used by the list observer in onCreate.
            viewHolder.dateView.setText(AppUtils.formatDate(review.created_at));
            viewHolder.bodyView.setText(review.body);

        }

        @Override
        public boolean hasHeader() {
            return loading;
        }

        public class ReviewViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView, dateView, bodyView;
            public RatingBar ratingBar;

            public ReviewViewHolder(View itemView) {
                super(itemView);
                ratingBar = (RatingBar) itemView.findViewById(R.id.rating);
                nameView = (TextView) itemView.findViewById(R.id.name);
                dateView = (TextView) itemView.findViewById(R.id.date);
                bodyView = (TextView) itemView.findViewById(pro.userx.R.id.text);
            }
        }
    }

    public class ReviewPaginator extends PaginatedLoader<Review> {

        public ReviewPaginator(RecyclerView recyclerView, BaseListAdapter<Review> adapter, PagedList<Review> items) {
            super(recyclerView, adapter, items);
        }

        @Override
        public void loadPage(int page, int perPage) {
            // Set before the request so the scroll listener stops triggering loads; it is cleared
            // in both success and failure, so a failed page does not block later scrolling.
            adapter.hintEnabled = true;
            // The divider is removed while loading and added back on success; because
            // addItemDecoration appends another instance on each call, the removal is what keeps a
            // single divider after repeated pages.
            MasterReviewActivity.this.recyclerView.removeItemDecoration(MasterReviewActivity.this.dividerDecoration);
            RequestManager.getInstance().getMasterReviews(page, perPage, new Callback<ReviewPaginationResult>() {
                @Override
                public void success(ReviewPaginationResult result, Response response) {
                    // The choice rests on the pagination total, not on this page's items: a total
                    // of 0 shows the empty view and hides the list, any other value does the
                    // reverse.
                    if (result.pagination.total_objects == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        MasterReviewActivity.this.recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        MasterReviewActivity.this.recyclerView.setVisibility(View.VISIBLE);
                    }
                    MasterReviewActivity.this.recyclerView.addItemDecoration(MasterReviewActivity.this.dividerDecoration);

                    // Visibility and the divider are settled before the page is passed on, and the
                    // refresh spinner stops only after that.
                    onPageLoaded(result);
                    adapter.hintEnabled = false;
                    getActivity().refreshLayout.setRefreshing(false);

                }

                @Override
                public void failure(RetrofitError error) {
                    adapter.hintEnabled = false;
                    getActivity().refreshLayout.setRefreshing(false);

                }
            });
        }

        /**
         * Lets the anonymous callback reach fields of the enclosing activity, such as
         * refreshLayout.
         */
        final MasterReviewActivity getActivity() {
            return MasterReviewActivity.this;
        }
    }

    public ReviewPaginator paginator;
    public RecyclerView.ItemDecoration dividerDecoration;
    public ReviewAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public View emptyView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_reviews);

        logScreenStart();

        setActionBarTitle(getString(R.string.profile_reviews));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);

        emptyView = findViewById(R.id.list_empty_layout);

        // Invite clients ListEmptyView
        InviteClients inviteClients = new InviteClients(this);
        // Fills the empty layout with the invite-clients view once; it becomes visible whenever a
        // load reports zero reviews.
        inviteClients.addInviteView((ViewGroup) findView(R.id.list_empty_layout));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        dividerDecoration = new DividerItemDecoration(this);
        recyclerView.addItemDecoration(dividerDecoration);
        adapter = new ReviewAdapter(this);


        // Example: reviews created at 10:00 and 12:00 compare so the 12:00 one sorts first, since
        // o2 is compared to o1; items with the same id count as one review, and equals then
        // decides whether its content changed.
        AdapterListObserver<Review> listObserver = new AdapterListObserver<Review>(adapter) {
            @Override
            public int compare(Review o1, Review o2) {
                return o2.created_at.compareTo(o1.created_at);
            }

            @Override
            public boolean areContentsTheSame(Review oldItem, Review newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(Review item1, Review item2) {
                return item1.id == item2.id;
            }

        };
        // The same PagedList backs both the adapter and the paginator.
        PagedList<Review> list = new PagedList<>(Review.class, listObserver);
        adapter.items = list;
        paginator = new ReviewPaginator(recyclerView, adapter, list);
        recyclerView.setAdapter(adapter);
        // Starts loading the first page once the adapter is attached; onRefresh calls the same
        // reset later.
        paginator.reset();
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int childCount = MasterReviewActivity.this.recyclerView.getChildCount();
                int itemCount = adapter.getItemCount();
                // Loads the next page once the first visible position reaches the count of items
                // not on screen. Example: 20 items with 6 child views gives 14, so a first visible
                // position of 14 or more triggers a load, provided no load is running and the
                // paginator reports more pages.
                int current = layoutManager.findFirstVisibleItemPosition();
                if (!adapter.hintEnabled) {
                    if (itemCount - childCount <= current) {
                        if (paginator.hasMorePages()) {
                            paginator.loadNextPage();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        // Up closes the screen; the superclass result is still returned for every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts over from the first page; the spinner is switched off by the
        // paginator's callbacks when the request ends.
        paginator.reset();
        CourseManager.instance.continueCourse(MasterReviewActivity.this);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MasterReviewActivity.class);
        activity.startActivity(intent);
    }

    public static void startFromFragment(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), MasterReviewActivity.class);
        fragment.startActivity(intent);
    }
}
