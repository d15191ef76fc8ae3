/*
 * Treats the master's loyalty program as a paid feature whose state lives on the global Master
 * object. Disabling clears the flag locally first and then sends the whole master with putUser.
 * The stream emits the server response and completes, or errors, only when FeatureDisableCallback
 * hears back.
 */
package app.bradavel.switchoff;

import app.api.callbacks.RequestManager;

import rx.Observable;
import rx.Subscriber;

import retrofit.Callback;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;

public final class LoyaltyProgramFeature extends PaidFeature {
    @Override public String getFeatureKey() {
        return "loyalty_program";
    }

    @Override public Observable<Boolean> isEnabled() {
        final Master master = GlobalData.getInstance().getMaster();
        return Observable.just(master.loyalty_program_enabled);
    }

    @Override public Observable<?> disableAction() {
        // No scheduler is set here, so the request starts on whichever thread subscribes.
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                final Subscriber subscriber = (Subscriber) o;
                final Master master = GlobalData.getInstance().getMaster();
                master.loyalty_program_enabled = false;
                RequestManager.getInstance().putUser((User) master, (Callback) new FeatureDisableCallback(this, subscriber));
            }
        });
    }
}
