package app.ui.sms.settings;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.SmsSetting;

/**
 * Callback for deleting one setting on the server. The local list changes only after the server
 * confirms the deletion.
 */
public class SmsSettingRemover implements Callback<SmsSetting> {

    /**
     * Фрагмент, запросившый удаление
     */
    public final SmsSettingsFragment fragment;

    /**
     * Настройка для удаления
     */
    public final SmsSetting setting;

    /**
     * @param fragment Фрагмент, запросившый удаление
     * @param setting Настройка для удаления
     */
    public SmsSettingRemover(SmsSettingsFragment fragment, SmsSetting setting) {
        super();
        this.fragment = fragment;
        this.setting = setting;
    }

    @Override
    public void failure(RetrofitError error) {
        // ошибку удаления не обрабатываем
    }

    @Override
    public void success(SmsSetting smsSetting, Response response) {
        // успешно, нужно удалить из локальных настроек и перерисовать фрагмент

        if (fragment.settings.containsKey(setting.getKey())) {
            fragment.settings.remove(fragment.settings.findByKey(setting.getKey()));
        }

        fragment.refreshSettings();
    }

}
