/*
 * After the invite request succeeds, it builds the invite text from the server reply and sends it
 * by SMS to the chosen contacts through the SMS service. If the request fails, the screen is
 * closed.
 */
package app.salon.ui;

import android.os.RemoteException;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.sms2.SmsServiceManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.ImportContactsActivity;

public class ImportContactsInviteCallback implements Callback<Object> {

    public final ImportContactsActivity activity;
    public final ArrayList contacts;

    public ImportContactsInviteCallback(ImportContactsActivity activity, ArrayList contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public void success(Object o, Response response) {
        Gson gson = new Gson();
        SmsServiceManager manager = SmsServiceManager.instance;
        String phones = ImportContactsActivity.joinPhones(activity, contacts);
        // The reply is read as a JSON object. Each "{username}" in its invite_message is replaced
        // with the master's last_name, a space, and first_name.
        String message = gson.toJsonTree(o).getAsJsonObject().get("invite_message").getAsString().
                replace("{username}", GlobalData.getInstance().getMaster().last_name + " " +  GlobalData.getInstance().getMaster().first_name);
        // The SMS is attempted only while the manager reports a connection. A RemoteException from
        // the send is caught, and nothing is reported either way.
        if (manager.connected) {
            try {
                manager.service.sendSms(phones, message);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        activity.finish();
    }
}
