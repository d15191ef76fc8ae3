/*
 * Receives the items fetched for one stock group after its header is first tapped. Both outcomes
 * clear the group's loading flag. On success, while the fragment still has an activity, it sorts
 * the items, stores them on the group's stock, toggles expansion and rebuilds rows. On failure it
 * rebuilds rows so the spinner disappears.
 */
package app.stock.remains;

import java.util.Collections;

import app.api.callbacks.RequestManager;

import rx.Subscriber;

import retrofit.RetrofitError;

import ru.dalvetix.model.stock.StockItemResult;

public class StockItemsCallback extends Subscriber {

    public final GroupedStockRemainsFragment.StockGroupAdapter adapter;
    public final GroupedStockRemainsFragment.StockGroup group;

    public StockItemsCallback(GroupedStockRemainsFragment.StockGroupAdapter adapter, GroupedStockRemainsFragment.StockGroup group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public void onError(Throwable throwable) {
        // Only RetrofitError is passed to RequestManager.handleError; other errors just reset the
        // group.
        if (throwable instanceof RetrofitError) {
            RequestManager.getInstance().handleError((RetrofitError) throwable, false);
        }
        group.loading = false;
        adapter.rebuildRows();
    }
    
    @Override
    public void onNext(Object result) {
        StockItemResult response = (StockItemResult) result;
        // The flag is cleared before the activity check, so a result that arrives after the
        // activity is gone still leaves the group out of the loading state.
        group.loading = false;
        if (adapter.outerFragment().getActivity() == null) {
            // Activity is destroyed
            return;
        }
        Collections.sort(response.stock_items, adapter.outerFragment().stockItemComparator);
        group.stock.stock_items = response.stock_items;
        group.expanded = !group.expanded;

        adapter.rebuildRows();
    }

    @Override
    public void onCompleted() {
    }
}
