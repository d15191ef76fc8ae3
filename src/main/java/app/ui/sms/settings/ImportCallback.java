package app.ui.sms.settings;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.screens.ImportContactsActivity;

/**
 * Retrofit callback that always runs onDone, on success or failure, so the chain of steps
 * continues either way. Only a failure changes the shared flags.
 */
public class ImportCallback implements Callback<SmsSetting> {

    /**
     * Действие, которое следует выполнить после завершения всех шагов отметки
     */
    public final Runnable onDone;

    /**
     * Ссылка на холдер-флагов
     */
    public final ImportContactsActivity.Flags holder;

    /**
     * @param onDone Действие, которое следует выполнить после завершения всех шагов отметки
     * @param holder Ссылка на холдер-флагов
     */
    public ImportCallback(SmsSettingsFragment fragment, Runnable onDone, ImportContactsActivity.Flags holder) {
        super();
        this.onDone = onDone;
        this.holder = holder;
    }

    @Override
    public void failure(RetrofitError error) {
        // The flag is cleared before onDone runs, so the next step already sees it off.
        this.holder.enabled = false;
        onDone.run();
    }

    @Override
    public void success(SmsSetting smsSetting, Response response) {
        onDone.run();
    }

}
