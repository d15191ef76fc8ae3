package app.salon.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.User;
import ru.dalvetix.screens.MainActivity;

/**
 * Called after the signed-in user is reloaded at start. The user is already stored and published
 * by then; success goes on to the salon info and the Google account check. A failure skips both.
 */
public class UserCallback implements Callback<User> {

    public final MainActivity activity;

    public UserCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(User user, Response response) {
        MainActivity.loadSalonInfo(activity);
        MainActivity.syncAccountsFor(activity);
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
