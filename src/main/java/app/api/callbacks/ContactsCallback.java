/*
 * Hands a contacts result to ContactsMarkTask on the thread pool, and that task later reports
 * success to the wrapped callback. Errors go straight to that callback.
 */
package app.api.callbacks;

import android.os.AsyncTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.results.ContactsResult;

import app.util.AppUtils;

public class ContactsCallback extends RequestManager.ErrorCallback<ContactsResult> {

    public final Callback callback;

    public ContactsCallback(RequestManager owner, Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(ContactsResult result, Response response) {
        AppUtils.hideProgress(false);
        // The callback hears of success only after the task finishes, not before this method
        // returns.
        new ContactsMarkTask(this, response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // The inherited failure handling is not run here.
        callback.failure(retrofitError);
    }
}
