/*
 * After a template request succeeds, deletes every stored date event whose TemplateId matches the
 * given event's id. It then notifies the wrapped callback.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.DateEvent;

import app.util.AppUtils;

public class DateEventTemplateCallback extends RequestManager.ErrorCallback<String> {

    public final Callback callback;
    public final DateEvent event;
    /**
     * This flag controls both hiding progress on success and running the inherited failure
     * handling, so a request made without progress gets neither.
     */
    public final boolean showProgress;

    public DateEventTemplateCallback(RequestManager owner, boolean showProgress, DateEvent event, Callback callback) {
        super();
        this.showProgress = showProgress;
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void success(String s, Response response) {
        if (showProgress) {
            AppUtils.hideProgress(false);
        }
        // The pattern is the bare id, so rows match on their TemplateId text rather than on a
        // range.
        app.db.ActiveQuery.delete(DateEvent.class).where("TemplateId LIKE ?", event.id).execute();
        callback.success(s, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (showProgress) {
            super.failure(retrofitError);
        }
        callback.failure(retrofitError);
    }
}
