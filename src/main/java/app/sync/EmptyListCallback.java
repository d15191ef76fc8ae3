/*
 * Accepts a list response and ignores it on success and on failure; the receiver passed to the
 * constructor is not kept.
 */
package app.sync;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.sync.LocaleChangeReceiver;

public class EmptyListCallback implements Callback<ArrayList<Object>> {

    public EmptyListCallback(final LocaleChangeReceiver broadcastReceiver) {
    }

    @Override
    public void success(final ArrayList<Object> items, final Response response) {
    }

    @Override
    public void failure(final RetrofitError error) {
    }
}
