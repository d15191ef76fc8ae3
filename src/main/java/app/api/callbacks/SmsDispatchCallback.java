/*
 * After the server accepts an SMS dispatch, removes the local SmsDispatch record with that id and
 * every SmsDispatchInProgress row pointing to it. It then hides progress and passes the dispatch
 * to the caller. Failures go through the base ErrorCallback and on to the caller, with no local
 * change.
 */
package app.api.callbacks;

import com.activeandroid.query.Delete;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

import ru.dalvetix.model.smsdispatch.SmsDispatch;
import ru.dalvetix.model.smsdispatch.SmsDispatchInProgress;

public class SmsDispatchCallback extends RequestManager.ErrorCallback<SmsDispatch> {

    public final Callback<SmsDispatch> callback;

    public SmsDispatchCallback(RequestManager requestManager, Callback<SmsDispatch> callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(SmsDispatch smsDispatch, Response response) {
        // The response body must be non-null, since its id selects the rows deleted from both
        // tables.
        new Delete().from(SmsDispatch.class)
                .where("SmsDispatchId=?", smsDispatch.id)
                .execute();

        new Delete().from(SmsDispatchInProgress.class)
                .where("SmsDispatch=?", smsDispatch.id)
                .execute();

        AppUtils.hideProgress(false);
        callback.success(smsDispatch, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }

}
