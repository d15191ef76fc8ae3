/*
 * Routes the login activity after a user request succeeds. A user whose registration status is
 * "finished" goes to the main screen and any other user to the registration flow, and in both
 * cases the login activity closes. A null body opens the registration flow and leaves the login
 * activity open.
 */
package app.registration;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;
import ru.dalvetix.screens.registration.activity.LoginActivity;
import ru.dalvetix.screens.registration.activity.RegistrationFlowActivity;

public class LoginUserCallback implements Callback {

    public final LoginActivity activity;

    public LoginUserCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Object ob, Response response) {
        User user = (User) ob;
        if (user != null) {
            // Every non-null user is treated as a Master; a User of another subtype throws
            // ClassCastException here.
            Master master = (Master) user;
            if ("finished".equals(master.registration_status)) {
                LoginActivity.openMainActivity(activity, false, true);
            } else {
                RegistrationFlowActivity.start(activity);
            }

            activity.finish();
            return;
        }

        RegistrationFlowActivity.start(activity);
    }

    @Override
    public void failure(RetrofitError e) {

    }
}
