package testing;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.api.callbacks.RegistrationRunnable;
import app.api.callbacks.RequestManager;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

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
