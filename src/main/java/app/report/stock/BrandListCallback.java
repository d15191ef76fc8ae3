/*
 * Fills the stock report brand list screen with the brands an Rx stream delivers, writing straight
 * into the activity's public fields. onNext stores the list on the activity, copies it into the
 * activity's adapter and switches between the list and the empty view. onError only hides the
 * progress indicator and hands Retrofit failures to RequestManager.
 */
package app.report.stock;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import retrofit.RetrofitError;

import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.screens.reports.stock.StockReportBrandListActivity;

import rx.Subscriber;

public class BrandListCallback extends Subscriber<List<StockBrand>> {

    public final StockReportBrandListActivity activity;

    public BrandListCallback(StockReportBrandListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable error) {
        AppUtils.hideProgress(false);
        // Errors that are not RetrofitError go nowhere beyond hiding the progress indicator.
        if (error instanceof RetrofitError) {
            RequestManager.getInstance().handleError((RetrofitError) error, false);
        }
    }

    @Override
    public void onNext(List<StockBrand> brands) {
        AppUtils.hideProgress(false);
        // The cast requires the delivered list to be an ArrayList; a null list passes the cast and
        // skips every view update below.
        activity.brands = (ArrayList<StockBrand>) brands;
        if (activity.brands != null) {
            StockReportBrandListActivity.BrandListAdapter adapter = activity.adapter;
            // The adapter's own list is cleared and refilled rather than replaced, so the adapter
            // keeps rendering from the same list instance.
            adapter.brands.clear();
            adapter.brands.addAll(activity.brands);
            adapter.notifyDataSetChanged();
            activity.progressBar.setVisibility(View.GONE);
            activity.listView.setVisibility(brands.isEmpty() ? View.GONE : View.VISIBLE);
            activity.emptyView.setVisibility(brands.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

}
