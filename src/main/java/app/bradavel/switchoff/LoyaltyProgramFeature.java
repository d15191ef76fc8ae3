package app.bradavel.switchoff;

import app.api.callbacks.RequestManager;

import m.a_2;
import m.e_2;

import retrofit.Callback;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;

public final class LoyaltyProgramFeature extends PaidFeature {
    @Override public String getFeatureKey() {
        return "loyalty_program";
    }

    @Override public a_2<Boolean> isEnabled() {
        // Assumes GlobalData already holds a master; the flag is read at call time.
        final Master master = GlobalData.getInstance().getMaster();
        return a_2.b(master.loyalty_program_enabled);
    }

    @Override public a_2<?> disableAction() {
        return a_2.a(new a_2.a_3() {
            @Override
            public void call(Object o) {
                final e_2 subscriber = (e_2) o;
                final Master master = GlobalData.getInstance().getMaster();
                // The local flag is cleared before the request, so it stays false even if the PUT
                // fails.
                master.loyalty_program_enabled = false;
                // Nothing is chained after this call; completion arrives through
                // FeatureDisableCallback when the request returns.
                RequestManager.getInstance().putUser((User) master, (Callback) new FeatureDisableCallback(this, subscriber));
            }
        });
    }
}
