/*
 * Contract for a paid feature: its key, its on-state and its switch-off action.
 */
package app.bradavel.switchoff;

import rx.Observable;

public abstract class PaidFeature {
    public abstract String getFeatureKey();
    public abstract Observable<Boolean> isEnabled();
    public abstract Observable<?> disableAction();
}
