package app.salon.ui;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.client.Response;

import ru.dalvetix.model.User;

/**
 * Answers the save of a master whose registration_status was set to "finished" after a fresh
 * getMe. Once the server has it, the finished registration is tracked with Adjust, as the
 * step-6 path does.
 */
public class AdjustEventCallback extends RequestManager.ErrorCallback<Object> {
    public final Callback<User> owner;

    public AdjustEventCallback(Callback<User> owner) {
        this.owner = owner;
    }

    @Override
    public void success(Object user, Response response) {
        super.success(user, response);
        RequestManager.getInstance().trackEvent("4qzth5");
    }
}
