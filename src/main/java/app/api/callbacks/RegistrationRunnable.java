/*
 * When run, sends a registration request. It first adds the device token to the caller's parameter
 * map when one exists, then calls the customer or master endpoint depending on the app mode. On
 * success it hides progress, saves email as the auth type, and passes the login result through
 * RequestManager.onLoginResult to the wrapped callback. On failure it runs the inherited handling
 * and then forwards the error.
 */
package app.api.callbacks;

import android.text.TextUtils;

import java.util.Map;

import app.api.ApiProvider;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.api.results.LoginResult;

public class RegistrationRunnable implements Runnable {

    public final RequestManager owner;
    public final Map params;
    public final Callback callback;

    public RegistrationRunnable(RequestManager owner, Map params, Callback callback) {
        this.owner = owner;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The token goes into the caller's own map. A null or empty token leaves the key out.
        if (!TextUtils.isEmpty(ImagePicker.getDeviceToken(owner.getContext()))) {
            params.put("device_token", ImagePicker.getDeviceToken(owner.getContext()));
        }
        SalonsAPI api = ApiProvider.getApi();
        RequestManager.ErrorCallback errorCallback = new RequestManager.ErrorCallback<LoginResult>(){
            @Override
            public void success(LoginResult result, Response response) {
                AppUtils.hideProgress(false);
                // The auth type is saved before the login result is processed and handed to the
                // callback.
                owner.saveAuthType(RequestManager.AuthType.email);
                RequestManager.onLoginResult(owner, result, response, callback);
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                super.failure(retrofitError);
                callback.failure(retrofitError);
            }
        };
        // Both endpoints share the same callback, so success and failure handling are identical.
        if (SalonApp.instance.isCustomer()) {
            api.registrationCustomer(params, errorCallback);
        } else {
            api.registrationMaster(params, errorCallback);
        }
    }
}
