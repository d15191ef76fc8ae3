package app.bradavel.switchoff;

import app.connection.ConnectionManager;

import m.a_2;
import m.e_2;

public final class OfflineModeFeature extends PaidFeature {
    @Override public String getFeatureKey() {
        return "offline_mode";
    }

    @Override public a_2<Boolean> isEnabled() {
        // Read when isEnabled() is called, not later.
        return a_2.b(ConnectionManager.instance.isOfflineAllowed());
    }

    @Override public a_2<?> disableAction() {
        return a_2.a(new a_2.a_3() {
            @Override
            public void call(Object o) {
                e_2 subscriber = (e_2) o;
                // Switching off is local and synchronous, so a null result and completion follow
                // at once, with no error path.
                ConnectionManager.instance.setOfflineModeEnabled(false);
                subscriber.a((Object) null);
                subscriber.onCompleted();
            }
        }).b(m.g.b.a_2.a());
    }
}
