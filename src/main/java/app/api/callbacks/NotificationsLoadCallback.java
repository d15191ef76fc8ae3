package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.results.NotificationsResult;

/**
 * Stores a loaded page of notifications in the background (NotificationSaveTask logs the time
 * since startTime) and hands the page to the caller at once; on failure the shared error handling
 * runs before the caller.
 */
public class NotificationsLoadCallback extends RequestManager.ErrorCallback<NotificationsResult> {

    private final Callback<NotificationsResult> callback;
    private final long startTime;

    public NotificationsLoadCallback(RequestManager host, Callback<NotificationsResult> callback, long startTime) {
        this.callback = callback;
        this.startTime = startTime;
    }

    @Override
    public void success(NotificationsResult result, Response response) {
        if (result.notifications != null) {
            new NotificationSaveTask(this, startTime).execute(result.notifications);
        }
        callback.success(result, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
