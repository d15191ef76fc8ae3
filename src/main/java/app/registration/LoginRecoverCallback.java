/*
 * Retrofit callback that, on a successful response, opens the password recovery screen from the
 * login activity.
 */
package app.registration;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.registration.activity.LoginActivity;
import ru.dalvetix.screens.registration.activity.PasswordRecoverActivity;

public class LoginRecoverCallback implements Callback {

    public final LoginActivity activity;

    public LoginRecoverCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Object ob, Response response) {
        // The cast throws ClassCastException if the body is not an ArrayList, and then the
        // recovery screen is not opened.
        ArrayList al = (ArrayList) ob;

        PasswordRecoverActivity.start(activity);
    }

    @Override
    public void failure(RetrofitError e) {

    }
}
