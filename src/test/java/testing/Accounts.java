package testing;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import app.api.callbacks.RegistrationRunnable;
import app.api.callbacks.RequestManager;
import app.billing.BillingManager;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.User;

/** Masters signed up and signed in through the app's own requests, against the backend stand-in. */
public final class Accounts {

    public static final String PASSWORD = "secret12";
    private static int count;

    private Accounts() {
    }

    public static String newEmail() {
        return "master" + System.nanoTime() + "_" + (++count) + "@example.com";
    }

    /** Signs a new master up (sign-up form's request); with finished, saves the finished status as the last step does. */
    public static Master master(boolean finished) {
        Backend.get();
        Map<String, String> params = new HashMap<>();
        params.put("email", newEmail());
        params.put("password", PASSWORD);
        params.put("password_confirmation", PASSWORD);
        params.put("country", "BR");
        AtomicReference<Object> result = new AtomicReference<>();
        new RegistrationRunnable(RequestManager.getInstance(), params, callback(result)).run();
        Ui.idleUntil(() -> result.get() != null);
        Master master = GlobalData.getInstance().getMaster();
        if (finished) {
            result.set(null);
            master.registration_status = "finished";
            RequestManager.getInstance().putUser(master, callback(result));
            Ui.idleUntil(() -> result.get() != null);
        }
        return GlobalData.getInstance().getMaster();
    }

    /** The signed-in master as the server holds it now (the app's getMe request, which also keeps it as the app's master). */
    public static Master me() {
        return (Master) Ui.<User>call(cb -> RequestManager.getInstance().getMe(cb, true));
    }

    /** The signed-in master works as a nail technician (master kind 2), saved with the master as the profile saves it. */
    public static void nailTechnician() {
        Master master = GlobalData.getInstance().getMaster();
        master.master_kinds = new ArrayList<>();
        for (MasterKind kind : Ui.<List<MasterKind>>call(cb -> RequestManager.getInstance().getMasterKinds(cb))) {
            if (kind.id == 2) {
                master.master_kinds.add(kind);
            }
        }
        Ui.<Object>call(cb -> RequestManager.getInstance().putUser(master, cb));
    }

    /** The phone has a Google account and the store's cache holds a monthly subscription, as after a purchase. */
    public static void subscribe() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("anna@example.com", "com.google"));
        BillingManager.instance.billingProcessor.cachedSubscriptions.put("leeloo_month", "{\"productId\":\"leeloo_month\"}", "signature");
    }

    public static <T> Callback<T> callback(AtomicReference<Object> result) {
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.set(t != null ? t : response);
            }

            @Override
            public void failure(RetrofitError error) {
                result.set(error);
            }
        };
    }
}
