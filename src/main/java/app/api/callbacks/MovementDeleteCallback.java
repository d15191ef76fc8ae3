/*
 * Removes the local MovementItem rows of a movement once the server confirms its deletion, then
 * hides progress and tells the caller. On failure no local rows are touched, and the base
 * ErrorCallback runs before the caller's failure.
 */
package app.api.callbacks;

import com.activeandroid.query.Delete;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

import ru.dalvetix.model.stock.MovementItem;

public class MovementDeleteCallback extends RequestManager.ErrorCallback<Object> {

    /**
     * Movement id matched against the MovementId column of local items.
     */
    public final int movementId;
    public final Callback<Object> callback;

    public MovementDeleteCallback(RequestManager requestManager, int movementId, Callback<Object> callback) {
        super();
        this.movementId = movementId;
        this.callback = callback;
    }

    @Override
    public void success(Object object, Response response) {
        new Delete().from(MovementItem.class).where("MovementId=?", movementId).execute();
        AppUtils.hideProgress(false);
        callback.success(object, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }

}
