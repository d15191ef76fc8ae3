/*
 * Wraps a caller's category callback. On success it stores the received category, tells observers
 * of the category content URI about the change, and then calls the caller. On failure the
 * inherited ErrorCallback handling runs before the caller's failure.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.consumption.Category;
import ru.dalvetix.model.consumption.CategorySpec;
import app.util.AppUtils;

public class CategoryCallback extends RequestManager.ErrorCallback<Category>  {

    private final RequestManager host;
    private final Callback<Category> callback;

    public CategoryCallback(RequestManager host, Callback<Category> callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void success(Category category, Response response) {
        AppUtils.hideProgress(false);
        category.save();
        // This runs after save, so anything reacting to the notification already has the stored
        // row. The host is kept only to supply the Context for the ContentResolver.
        host.getContext().getContentResolver().notifyChange(CategorySpec.CONTENT_URI, null);
        callback.success(category, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
