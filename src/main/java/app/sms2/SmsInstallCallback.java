/*
 * Handles the result of a Retrofit call that returns a string list: success sets
 * ImagePicker.uploaded, which stops SmsServiceManager from calling ImagePicker.upload on later
 * connections, and failure leaves the flag as it was.
 */
package app.sms2;

import java.util.ArrayList;

import app.api.callbacks.ImagePicker;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class SmsInstallCallback implements Callback<ArrayList<String>> {

    @Override
    public void success(ArrayList<String> strings, Response response) {
        ImagePicker.uploaded = true;
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
