package app.salon.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.sms2.SmsServiceManager;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.SmsSettings;
import ru.dalvetix.screens.MainActivity;

/**
 * Called after the master's SMS settings are loaded at start: they are stored on the master and
 * the SMS module is synced with them. On failure the stored settings stay as they were.
 */
public class SmsSettingsCallback implements Callback<SmsSettings> {

    public final MainActivity activity;

    public SmsSettingsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(SmsSettings smsSettings, Response response) {
        GlobalData.getInstance().getMaster().smsSettings = smsSettings;
        GlobalData.getInstance().getMaster().save();
        SmsServiceManager.instance.syncSettings();
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
