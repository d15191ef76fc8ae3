/*
 * Runs an email login request. It adds the device token to the request parameters when one exists
 * and sends them to the customer or master login endpoint, depending on the app's mode. On success
 * it records email as the auth type and then hands the result, together with the caller's user
 * callback, to RequestManager.onLoginResult. Failures take the inherited ErrorCallback handling
 * and then go to that callback.
 */
package app.api.callbacks;

import android.text.TextUtils;

import java.util.Map;


import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.api.results.LoginResult;
import ru.dalvetix.model.User;
import app.api.ApiProvider;
import app.util.AppUtils;

public class LoginRunnable implements Runnable {
        private final RequestManager host;
        private final Map params;
        private final Callback<User> callback;

        public LoginRunnable(RequestManager host, Map params, Callback<User> callback) {
            this.host = host;
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The token is put into the caller's own map, so that map is changed. A null or empty
            // token leaves the key out.
            if (!TextUtils.isEmpty(ImagePicker.getDeviceToken(host.getContext()))) {
                params.put("device_token", ImagePicker.getDeviceToken(host.getContext()));
            }
            SalonsAPI api = ApiProvider.getApi();

            RequestManager.ErrorCallback<LoginResult> loginCallback = new RequestManager.ErrorCallback<LoginResult>() {
                @Override
                public void success(LoginResult loginResult, Response response) {
                    AppUtils.hideProgress(false);
                    // This is saved before onLoginResult, so the auth type is already recorded
                    // when the login result is processed.
                    host.saveAuthType(RequestManager.AuthType.email);
                    RequestManager.onLoginResult(host, loginResult, response, callback);
                }

                @Override
                public void failure(RetrofitError error) {
                    super.failure(error);
                    callback.failure(error);
                }
            };

            // The same callback object serves both endpoints; only the API method differs.
            if (SalonApp.instance.isCustomer()) {
                api.loginCustomer(params, loginCallback);
            } else {
                api.loginMaster(params, loginCallback);
            }
        }
    }
