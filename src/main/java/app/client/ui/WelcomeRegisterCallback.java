/*
 * Continues registration after a successful currency request by passing the originally clicked
 * view to the fragment's continueListener. The returned list is not read here.
 */
package app.client.ui;

import android.view.View;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WelcomeRegisterCallback implements Callback<ArrayList<?>> {

    public final WelcomeFragment welcomeFragment;
    public final View view;

    public WelcomeRegisterCallback(WelcomeFragment welcomeFragment, View view) {
        this.welcomeFragment = welcomeFragment;
        this.view = view;
    }

    @Override
    public void success(ArrayList<?> currencyCountries, Response response) {
        welcomeFragment.continueListener.onClick(view);
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
