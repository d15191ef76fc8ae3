/*
 * Receives the brand list for a stock details screen. On a value it hides the progress, stores the
 * list on the activity and opens the brand list screen with it. On error it hides the progress and
 * passes Retrofit errors, and only those, to RequestManager.
 */
package app.stock.details.callbacks;

import java.util.ArrayList;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import rx.Subscriber;

import retrofit.RetrofitError;

import ru.dalvetix.screens.stock.brand.StockBrandListActivity;
import ru.dalvetix.screens.stock.sockdetails.StockDetailsActivity;

public class StockBrandsSubscriber extends Subscriber
{
    public final StockDetailsActivity stockDetailsActivity;

    public StockBrandsSubscriber(StockDetailsActivity stockDetailsActivity)
    {
        this.stockDetailsActivity = stockDetailsActivity;
    }

    @Override
    public void onCompleted()
    {
    }

    @Override
    public void onError(Throwable e)
    {
        AppUtils.hideProgress(false);
        if (e instanceof RetrofitError) {
            RequestManager.getInstance().handleError((RetrofitError) e, false);
        }
    }

    @Override
    public void onNext(Object arg)
    {
        List data = (List) arg;
        AppUtils.hideProgress(false);

        // The emitted List must be an ArrayList at runtime, or this cast fails.
        stockDetailsActivity.brands = (ArrayList) data;
        StockBrandListActivity.start(stockDetailsActivity, stockDetailsActivity.brands, 9358);
    }
}
