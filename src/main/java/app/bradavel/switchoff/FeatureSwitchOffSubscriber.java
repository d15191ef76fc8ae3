/*
 * Subscriber that only logs the outcome of switching off one paid feature, tagging each message
 * with the feature key. An emitted item counts as success and an error as failure; completion
 * alone logs nothing.
 */
package app.bradavel.switchoff;

import android.util.Log;

import rx.Subscriber;

public final class FeatureSwitchOffSubscriber extends Subscriber<Object> {
    private static final String TAG = "PaidSwitchOffManager";
    public final PaidFeature feature;

    public FeatureSwitchOffSubscriber(PaidFeature feature) {
        this.feature = feature;
    }

    @Override public void onCompleted() {
    }

    @Override public void onError(Throwable throwable) {
        Log.d(TAG, "Disabling feature failed: " + feature.getFeatureKey());
    }

    @Override public void onNext(Object o) {
        Log.d(TAG, "Disabling feature success: " + feature.getFeatureKey());
    }
}
