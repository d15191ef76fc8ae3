package app.api.callbacks;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.smsdispatch.SmsDispatch;

/**
 * Replaces the master's stored dispatches with the server list, under the master's id, before the
 * caller is told, so the stored rows shown next time match the server. Failures get the shared
 * handling before the caller's.
 */
public class SmsDispatchListCallback extends RequestManager.ErrorCallback<List<SmsDispatch>> {

    public final Callback<List<SmsDispatch>> callback;

    public SmsDispatchListCallback(RequestManager requestManager, Callback<List<SmsDispatch>> callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(List<SmsDispatch> dispatches, Response response) {
        int masterId = GlobalData.getInstance().getMaster().id;
        ActiveAndroid.beginTransaction();
        new Delete().from(SmsDispatch.class).where("MasterId=?", masterId).execute();
        for (SmsDispatch dispatch : dispatches) {
            dispatch.masterId = masterId;
            dispatch.save();
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();

        AppUtils.hideProgress(false);
        callback.success(dispatches, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
