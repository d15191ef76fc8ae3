/*
 * Handles a Retrofit response by reading its "invite_message" string and putting the master's last
 * and first name in place of "{username}". The result is sent by SMS, through the service held by
 * SmsServiceManager, to the phone number in the fragment's phone field. Failures are ignored.
 */
package app.client.ui;

import android.os.RemoteException;

import com.google.gson.Gson;

import app.sms2.SmsServiceManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;

public class InviteMessageCallback implements Callback<Object> {

    public final ClientViewFragment fragment;

    public InviteMessageCallback(ClientViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
        // The phone number comes from the fragment's view, so a response that arrives after the
        // fragment is gone is dropped.
        if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
            Gson g = new Gson();
            SmsServiceManager svrm = SmsServiceManager.instance;
            String number = this.fragment.phoneView.getFullPhone().number;
            String msg = g.toJsonTree(o).getAsJsonObject().get("invite_message").getAsString();
            String fullname = GlobalData.getInstance().getMaster().last_name + ' ' + GlobalData.getInstance().getMaster().first_name;
            // With last name L and first name F, the message "Hi from {username}" becomes "Hi from
            // L F".
            msg = msg.replace("{username}", fullname);
            // The SMS is only sent while the service is bound
            if (svrm.connected) {
                try {
                    svrm.service.sendSms(number, msg);
                } catch (RemoteException e) {
                }
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
