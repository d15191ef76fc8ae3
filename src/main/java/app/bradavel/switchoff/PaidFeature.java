package app.bradavel.switchoff;

import m.a_2;

/**
 * A paid option that can be switched off, identified by a fixed key such as "offline_mode".
 */
public abstract class PaidFeature {
    public abstract String getFeatureKey();
    /**
     * Each subclass reads its flag at the moment isEnabled() is called.
     */
    public abstract a_2<Boolean> isEnabled();
    public abstract a_2<?> disableAction();
}
