/*
 * Replaces the locally stored discounts with the list the server returned and then hands that list
 * to the wrapped callback. Failures run the inherited handling first and then reach the wrapped
 * callback.
 */
package app.api.callbacks;

import com.activeandroid.query.Delete;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Discount;
import app.storage.SalonUtils;
import app.util.AppUtils;

public class DiscountReplaceCallback extends RequestManager.ErrorCallback<List<Discount>>  {

    private final Callback<List<Discount>> callback;

    public DiscountReplaceCallback(RequestManager host, Callback<List<Discount>> callback) {
        this.callback = callback;
    }

    @Override
    public void success(List<Discount> discounts, Response response) {
        AppUtils.hideProgress(false);
        // Every Discount row is removed before the new list is saved, so discounts missing from
        // the response do not survive locally.
        new Delete().from(Discount.class).execute();
        SalonUtils.saveAll(discounts);
        callback.success(discounts, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
