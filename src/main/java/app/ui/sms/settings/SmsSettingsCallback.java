package app.ui.sms.settings;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.SmsSettings;

/**
 * Callback that stores the received settings on the master and saves them. onDone runs in both
 * outcomes, after the save on success.
 */
public class SmsSettingsCallback implements Callback<SmsSettings> {

    /**
     * Действие, выполняемое, когда онлайн-настройки получены или получить не удалось
     */
    public final Runnable onDone;

    /**
     * @param onDone Действие, выполняемое, когда онлайн-настройки получены или получить не удалось
     */
    public SmsSettingsCallback(SmsSettingsFragment fragment, Runnable onDone) {
        super();
        this.onDone = onDone;
    }

    @Override
    public void failure(RetrofitError error) {
        // On failure the previously stored settings stay as they were.
        onDone.run();
    }

    @Override
    public void success(SmsSettings smsSettings, Response response) {
        GlobalData.getInstance().getMaster().smsSettings = smsSettings;
        GlobalData.getInstance().getMaster().save();
        onDone.run();
    }

}
