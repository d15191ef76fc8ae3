/*
 * Retrofit callback for a request that returns one movement item: on success it appends the
 * returned item to the activity's movement adapter, then calls the activity's static
 * setResultMovements with that activity.
 */
package app.stock.session.movement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.screens.stock.session.SessionMovementListActivity;

public class MovementAddCallback implements Callback<MovementItem> {
    public final SessionMovementListActivity activity;

    public void success(MovementItem stockMovementItem, Response response) {
        // The item appended is the server's response body, not a locally built copy, so the list
        // shows the fields as the server returned them.
        this.activity.movementAdapter.add(stockMovementItem);
        SessionMovementListActivity.setResultMovements(this.activity);
    }

    public MovementAddCallback(SessionMovementListActivity sessionMovementListActivity) {
        this.activity = sessionMovementListActivity;
    }

    public void failure(RetrofitError retrofitError) {
    }
}
