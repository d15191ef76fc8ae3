/*
 * Retrofit callback for a request that returns a saved movement item: on success the returned item
 * is appended to the activity's movement adapter and setResultMovements is then called on that
 * activity.
 */
package app.stock.session.movement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.screens.stock.session.SessionMovementListActivity;

public class MovementSaveCallback implements Callback<MovementItem> {
    public final SessionMovementListActivity activity;

    public void success(MovementItem stockMovementItem, Response response) {
        this.activity.movementAdapter.add(stockMovementItem);
        // Called only after the adapter update, so the activity is handed the list with the saved
        // item already in it.
        SessionMovementListActivity.setResultMovements(this.activity);
    }

    public MovementSaveCallback(SessionMovementListActivity sessionMovementListActivity) {
        this.activity = sessionMovementListActivity;
    }

    public void failure(RetrofitError retrofitError) {
    }
}
