package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Notification;

/**
 * Marks the notification read and stores it once the server has accepted the read mark, then
 * hands the reply on; on failure the notification stays unread and the shared error handling
 * runs before the caller.
 */
public class NotificationReadCallback extends RequestManager.ErrorCallback<Object> {

    private final Callback<Object> callback;
    private final Notification notification;

    public NotificationReadCallback(RequestManager host, Callback<Object> callback, Notification notification) {
        this.callback = callback;
        this.notification = notification;
    }

    @Override
    public void success(Object result, Response response) {
        notification.is_read = true;
        notification.save();
        callback.success(result, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
