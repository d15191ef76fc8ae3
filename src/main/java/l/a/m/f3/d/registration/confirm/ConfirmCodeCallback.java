/*
 * Handles the verify-phone response. On success it writes registration_status as "3" on the master
 * record and hands the follow-up to RegistrationStatusCallback, passing itself so that callback
 * can reach the holder and the fragment.
 */
package l.a.m.f3.d.registration.confirm;

import androidx.fragment.app.Fragment;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConfirmCodeCallback implements Callback<String> {

    public final RegistrationConfirmHolder confirmHolder;
    public final Fragment fragment;

    public ConfirmCodeCallback(RegistrationConfirmHolder confirmHolder, Fragment fragment) {
        this.confirmHolder = confirmHolder;
        this.fragment = fragment;
    }

    @Override
    public void success(String aString, Response response) {
        RequestManager.getInstance().putMasterField(
                "registration_status",
                "3",
                new RegistrationStatusCallback(this));
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
