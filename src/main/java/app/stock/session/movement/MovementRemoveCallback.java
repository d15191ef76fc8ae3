/*
 * Retrofit callback for a request whose response body is not read: on success it removes the item
 * captured at construction from the activity's movement adapter, then calls setResultMovements on
 * the activity.
 */
package app.stock.session.movement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.screens.stock.session.SessionMovementListActivity;

public class MovementRemoveCallback implements Callback<Object> {
    public final MovementItem item;
    public final SessionMovementListActivity activity;

    public MovementRemoveCallback(SessionMovementListActivity sessionMovementListActivity, MovementItem stockMovementItem) {
        this.activity = sessionMovementListActivity;
        this.item = stockMovementItem;
    }

    public void failure(RetrofitError retrofitError) {
    }

    public void success(Object body, Response response) {
        // The captured item is removed rather than the response body, because the body is typed as
        // Object and never read, so the constructor must receive the exact item the adapter holds.
        this.activity.movementAdapter.remove(this.item);
        SessionMovementListActivity.setResultMovements(this.activity);
    }
}
