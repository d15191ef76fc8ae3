/*
 * Loads partner offers page by page and mirrors them into the local database. Offline, it falls
 * back to the stored offers. On success, loadPage adds the page to offers, passes it to
 * onPageLoaded and copies the loader's list. In one ActiveAndroid transaction it deletes the
 * stored offers that are no longer present and saves the rest, then notifies the listener. reset
 * clears the offers. Online it resets paging; offline it passes the stored offers to onPageLoaded
 * as one page.
 */
package app.telletix;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.ApiProvider;
import app.api.callbacks.PartnerOfferPaginationCallback;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.storage.SalonUtils;
import app.ui.service.list.BaseListAdapter;
import app.ui.service.list.PaginatedLoader;
import app.util.AppUtils;
import app.util.PagedList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.api.results.PaginationResult;
import ru.dalvetix.model.PartnerOffer;
import ru.dalvetix.model.PartnerOfferPagination;

public class PartnerOfferLoader extends PaginatedLoader<PartnerOffer> {

    /**
     * Collects offers across pages since the last reset. The listener receives the whole
     * collection, not just the latest page.
     */
    public ArrayList<PartnerOffer> offers = new ArrayList<>();
    public OffersListener offersListener;

    public PartnerOfferLoader(RecyclerView list, BaseListAdapter<PartnerOffer> adapter, PagedList<PartnerOffer> model) {
        super(list, adapter, model);
    }

    @Override
    public void loadPage(int page, int perPage) {
        // hintEnabled stays set while the request is in flight and is cleared on both success and
        // failure.
        adapter.hintEnabled = true;
        RequestManager requestManager = RequestManager.getInstance();
        Callback<PartnerOfferPagination> callback = new Callback<PartnerOfferPagination>() {
            @Override
            public void success(PartnerOfferPagination offerPage, Response response) {
                offers.addAll(offerPage.partner_offers);
                onPageLoaded(offerPage);
                // The copy is taken after onPageLoaded, so it already includes the new page.
                ArrayList<PartnerOffer> newList = new ArrayList<>();
                for (int i = 0; i < list.size; i++) {
                    newList.add(list.get(i));
                }
                // Stored offers that are no longer in the list get deleted, the current ones saved
                final List<PartnerOffer> existingOffers = SalonUtils.getTelleTix();
                for (PartnerOffer offer : newList) {
                    // Matches by id, and each match is removed, so only the stale rows remain. For
                    // example, stored ids 1, 2, 3 against a list of 2, 3, 4 leave 1 to delete, and
                    // then 2, 3, 4 are saved.
                    final PartnerOffer existing = AppUtils.findFirst(existingOffers, value -> value.id == offer.id);
                    if (existing != null) {
                        existingOffers.remove(existing);
                    }
                }
                // The deletes and saves commit together. Without setTransactionSuccessful,
                // endTransaction would roll both back.
                ActiveAndroid.beginTransaction();
                for (PartnerOffer existingOffer : existingOffers) {
                    existingOffer.delete();
                }
                SalonUtils.saveAll(newList);
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();
                adapter.hintEnabled = false;
                if (offersListener != null) offersListener.onOffersLoaded(offers);
            }

            @Override
            public void failure(RetrofitError error) {
                adapter.hintEnabled = false;
                if (offersListener != null) offersListener.onLoadingFailed();
            }
        };
        SalonsAPI api = ApiProvider.getApi();
        HashMap<String, String> params = new HashMap<>();
        // The request sends the session key, the page number and paginate=true as a plain string
        // map.
        params.put("session_key", requestManager.getSessionKey());
        params.put("page", Integer.toString(page));
        params.put("paginate", "true");
        api.getTelleTixPagination(params, new PartnerOfferPaginationCallback(requestManager, callback));
    }

    @Override
    public void reset() {
        // Cleared on both paths, so a new listener call never includes offers from before the
        // reset.
        offers.clear();
        if (ConnectionManager.instance.isOnline()) {
            super.reset();
        } else {
            // This local named offers hides the field. The offline path fills neither the field
            // nor the listener.
            PartnerOfferPagination offers = new PartnerOfferPagination();
            // The cast requires getTelleTix to return an ArrayList.
            offers.partner_offers = (ArrayList<PartnerOffer>) SalonUtils.getTelleTix();
            offers.pagination = new PaginationResult.Pagination();
            offers.pagination.total_pages = 0;
            offers.pagination.current_page = 0;
            onPageLoaded(offers);
        }
    }

    /**
     * onOffersLoaded receives the collected offers after each successful page. onLoadingFailed
     * runs on any request failure.
     */
    public interface OffersListener {
        void onOffersLoaded(List<PartnerOffer> offers);

        void onLoadingFailed();
    }
}
