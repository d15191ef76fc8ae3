/*
 * Handles the reply to saving a master. Success refreshes the local model and current-user state,
 * starts the slot chain through WorkSlotsCallback and then MasterSlotsCallback, and tells the
 * caller. On failure, an error on the phone field shows an alert offering password recovery; other
 * errors take the base ErrorCallback route. The wrapped callback may be null, in which case it is
 * skipped.
 */
package app.api.callbacks;

import android.app.AlertDialog;

import com.leeloostore.R;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.storage.SalonUtils;
import app.util.AppUtils;

import ru.dalvetix.model.ErrorRetrofit;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;

public class MasterRegisterCallback extends RequestManager.ErrorCallback<Master> {

    public final Callback<Master> callback;
    /**
     * Request form values, passed on to RecoverPasswordClickListener when the phone is already
     * taken.
     */
    public final Map params;
    public final RequestManager requestManager;

    public MasterRegisterCallback(RequestManager requestManager, Callback<Master> callback, Map params) {
        super();
        this.requestManager = requestManager;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public void success(Master master, Response response) {
        AppUtils.hideProgress(false);
        SalonUtils.reloadModel(master);

        User user = GlobalData.getInstance().getCurrentUser();
        // The master is pushed to the currentUser stream only when it is the logged-in user, so
        // observers of that stream see the updated data.
        if (user != null && user.getUserId() == master.id) {
            GlobalData.getInstance().currentUser.onNext(master);
        }

        // The slot result arrives after the caller's success below; if the slot request fails,
        // WorkSlotsCallback sends that failure to this same caller as well.
        requestManager.getWorkSlots(master, new WorkSlotsCallback(this, master));

        if (callback != null) {
            callback.success(master, response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        AppUtils.hideProgress(false);
        // Any exception while reading the error body is printed and dropped, and the base handling
        // is skipped. The caller still receives the failure below.
        try {
            ErrorRetrofit errorRetrofit = (ErrorRetrofit) error.getBodyAs(ErrorRetrofit.class);
            if (errorRetrofit.field == ErrorRetrofit.FieldType.phone) {
                requestManager.getCurrentActivity().ifPresent(activity -> {
                    new AlertDialog.Builder(activity)
                            .setMessage(errorRetrofit.message + "\n" +
                                    requestManager.getContext().getString(R.string.error_message_reg_phone_occupied))
                            .setPositiveButton(R.string.alert_dialog_send, new RecoverPasswordClickListener(this, params))
                            .setNegativeButton(R.string.alert_dialog_no, new DismissClickListener(this))
                            .show();
                });
            } else {
                super.failure(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (callback != null) {
            callback.failure(error);
        }
    }
}
