/*
 * Exposes the call panel as a paid feature that can be switched off. isEnabled reports the remote
 * SMS state read from SmsServiceManager at call time. disableAction turns the call panel off on
 * the main thread, emits one null item and completes.
 */
package app.bradavel.switchoff;

import app.sms2.SmsServiceManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public final class CallPanelFeature extends PaidFeature {
    @Override public String getFeatureKey() {
        return "call_panel";
    }

    @Override public Observable<Boolean> isEnabled() {
        return Observable.just(SmsServiceManager.instance.isRemoteSmsEnabled());
    }

    @Override public Observable<?> disableAction() {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber subscriber = (Subscriber) o;
                SmsServiceManager.instance.setCallPanelEnabled(false);
                // The null item lets subscribers that act in onNext count this as a success.
                subscriber.onNext((Object) null);
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
