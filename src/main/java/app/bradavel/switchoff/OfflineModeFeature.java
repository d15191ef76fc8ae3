/*
 * Presents offline mode as a paid feature. isEnabled reads at call time whether ConnectionManager
 * allows offline work. disableAction switches offline mode off on the main thread, emits one null
 * item and completes.
 */
package app.bradavel.switchoff;

import app.connection.ConnectionManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public final class OfflineModeFeature extends PaidFeature {
    @Override public String getFeatureKey() {
        return "offline_mode";
    }

    @Override public Observable<Boolean> isEnabled() {
        return Observable.just(ConnectionManager.instance.isOfflineAllowed());
    }

    @Override public Observable<?> disableAction() {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber subscriber = (Subscriber) o;
                ConnectionManager.instance.setOfflineModeEnabled(false);
                // The null item lets onNext-based subscribers count this as a success.
                subscriber.onNext((Object) null);
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
