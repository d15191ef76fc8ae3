/*
 * Fragment that shows partner offers in a vertical list that loads page by page. onCreateView
 * builds an adapter and a PagedList whose observer orders items by their position in the loader's
 * offers list. It passes the RecyclerView, adapter and list to a PartnerOfferLoader and asks that
 * loader for the next page as scrolling nears the end. The click listener and the load-result
 * listeners are empty. A static helper reads a stored unread count.
 */
package app.salon.partner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.List;

import app.analytics.Analytics;
import app.connection.OnlineAwareFragment;
import app.ui.service.list.AdapterListObserver;
import app.telletix.PartnerOfferAdapter;
import app.telletix.PartnerOfferLoader;
import app.util.PagedList;

import ru.dalvetix.model.PartnerOffer;

public class TelleTixFragment extends OnlineAwareFragment {

    public PartnerOfferLoader offersLoader;
    public PartnerOfferAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    @Override
    public String getScreenName() {
        return "PartnerListFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_partner, container, false);

        // Records an "offers" analytics event each time the view is created.
        Analytics.trackAppsFlyerEvent("offers");

        FragmentActivity activity = getActivity();

        // The anonymous listener leaves onOfferClicked empty, so a click reaches no code in this
        // fragment.
        adapter = new PartnerOfferAdapter(activity, new OfferClickListener(this) {
            @Override
            public void onOfferClicked(PartnerOffer offer, Activity activity) {
            }
        });
        // The observer gives the PagedList its ordering, identity and content rules.
        PagedList<PartnerOffer> items = new PagedList<>(PartnerOffer.class, new AdapterListObserver<PartnerOffer>(adapter) {
            @Override
            public int compare(PartnerOffer o1, PartnerOffer o2) {
                // Sorts by index in offersLoader.offers. For example, if o1 is at 2 and o2 is at
                // 5, the result is -3, so o1 comes first. An offer missing from that list has
                // index -1 and sorts ahead of every listed offer.
                return offersLoader.offers.indexOf(o1) - offersLoader.offers.indexOf(o2);
            }

            @Override
            public boolean areItemsTheSame(PartnerOffer item1, PartnerOffer item2) {
                // Identity is the id alone, so an offer whose fields changed is still treated as
                // the same row.
                return item1.id == item2.id;
            }

            @Override
            public boolean areContentsTheSame(PartnerOffer oldItem, PartnerOffer newItem) {
                // Content equality uses PartnerOffer.equals, which decides whether a row with the
                // same id needs to be redrawn.
                return oldItem.equals(newItem);
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        offersLoader = new PartnerOfferLoader(recyclerView, adapter, items);

        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter and the loader hold the same PagedList, so items the loader adds are the
        // items the adapter shows.
        adapter.items = items;
        recyclerView.setAdapter(adapter);

        // Both callbacks are empty, so a failed load shows nothing extra beyond what the loader
        // itself does.
        offersLoader.offersListener = new PartnerOfferLoader.OffersListener() {
            @Override
            public void onOffersLoaded(List<PartnerOffer> offers) {
            }

            @Override
            public void onLoadingFailed() {
            }
        };
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // getChildCount is the number of rows currently laid out, not the total number of
                // items.
                int childCount = recyclerView.getChildCount();
                int totalItemCount = adapter.getItemCount();
                // Despite its name, this holds the first visible position.
                int mLastVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // load the next page once the list is scrolled close to its end
                if (!adapter.hintEnabled && totalItemCount - childCount <= mLastVisibleItem && offersLoader.hasMorePages()) {
                    // For example, with 20 items, 6 rows laid out and row 14 first visible, 20 - 6
                    // = 14 ≤ 14, so the next page is loaded. While adapter.hintEnabled is set, or
                    // when the loader reports no more pages, nothing is requested.
                    offersLoader.loadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
            }
        });
        // Called last, after the adapter, layout manager and both listeners are in place.
        offersLoader.reset();

        return v;
    }

    /**
     * Reads from the private "salon_preferences" file and returns 0 when no count has been stored
     * under the key.
     */
    public static int getUnreadCount(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);

        return preferences.getInt("PartnerListFragment.KEY_UNREAD_COUNT", 0);
    }

    /**
     * The offer list's click listener. The list's row opens the offer's details itself and reaches
     * this fragment through the listener.
     */
    public abstract static class OfferClickListener implements PartnerOfferAdapter.OnOfferClickListener {
        /**
         * Kept so that subclasses can reach the fragment that created the listener.
         */
        public final TelleTixFragment fragment;

        public OfferClickListener(TelleTixFragment fragment) {
            this.fragment = fragment;
        }
    }
}
