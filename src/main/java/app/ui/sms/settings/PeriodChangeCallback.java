package app.ui.sms.settings;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.SmsSetting;

/**
 * Callback for a change of the global reminder period. The settings screen is redrawn only after
 * the server has taken the new period; a failure leaves it as it was.
 */
public class PeriodChangeCallback implements Callback<Object> {

    public final SmsSettingsFragment fragment;

    /**
     * The edited global setting whose period was sent.
     */
    public final SmsSetting setting;

    public PeriodChangeCallback(SmsSettingsFragment fragment, SmsSetting setting) {
        super();
        this.fragment = fragment;
        this.setting = setting;
    }

    @Override
    public void failure(RetrofitError error) {
    }

    @Override
    public void success(Object result, Response response) {
        if (fragment.isAdded()) {
            fragment.refreshSettings();
        }
    }

}
