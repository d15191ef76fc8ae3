package app.bradavel.switchoff;

import m.a_2;
import m.e_2;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Passes a Retrofit reply on to the subscriber; the owner argument is not stored.
 */
public class FeatureDisableCallback implements Callback<Object> {
    public final e_2 subscriber;

    public FeatureDisableCallback(a_2.a_3 owner, e_2 subscriber) {
        this.subscriber = subscriber;
    }

    @Override public void success(Object o, Response response) {
        subscriber.a(o);
        subscriber.onCompleted();
    }

    /**
     * On failure only the error is passed on; onCompleted is not called.
     */
    @Override public void failure(RetrofitError error) {
        subscriber.a(error);
    }
}
