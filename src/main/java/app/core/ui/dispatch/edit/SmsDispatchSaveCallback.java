package app.core.ui.dispatch.edit;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.smsdispatch.SmsDispatch;
import ru.dalvetix.screens.smsspam.list.SmsDispatchEditActivity;

/**
 * Closes the dispatch editor with RESULT_OK once the server has saved the dispatch, so the list
 * reloads. A failure keeps the editor open with its text.
 */
public class SmsDispatchSaveCallback implements Callback<SmsDispatch> {
    public final SmsDispatchEditActivity activity;

    public SmsDispatchSaveCallback(SmsDispatchEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(SmsDispatch smsDispatch, Response response) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
