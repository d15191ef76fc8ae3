/*
 * Adapts a Retrofit callback to an Rx subscriber. A successful response body is emitted and the
 * stream completes, and a RetrofitError is passed on to onError. The owner argument is not stored.
 */
package app.bradavel.switchoff;

import rx.Observable;
import rx.Subscriber;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeatureDisableCallback implements Callback<Object> {
    public final Subscriber subscriber;

    public FeatureDisableCallback(Observable.OnSubscribe owner, Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override public void success(Object o, Response response) {
        subscriber.onNext(o);
        subscriber.onCompleted();
    }

    @Override public void failure(RetrofitError error) {
        subscriber.onError(error);
    }
}
