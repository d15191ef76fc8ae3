/*
 * Callback given to resendVerificationPhone by the confirmation screen; both success and failure
 * return without acting, so the resend countdown alone governs the screen.
 */
package l.a.m.f3.d.registration.confirm;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResendCodeCallback implements Callback<Object> {

    public ResendCodeCallback(RegistrationConfirmHolder confirmHolder) {
    }

    @Override
    public void success(Object aString, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
