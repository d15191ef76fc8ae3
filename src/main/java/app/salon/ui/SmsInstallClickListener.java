package app.salon.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.settings.SmsModuleInstallActivity;

/**
 * OK on the old SMS module alert: the master's old-module flag is cleared and the new module is
 * installed, the same way as from the outdated-version prompt (request code 8543).
 */
public class SmsInstallClickListener extends ClearPreferenceClickListener {

    public SmsInstallClickListener(MainActivity activity, SharedPreferences preferences, String key) {
        super(activity, preferences, key);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        activity.showSmsFragment();
        SmsModuleInstallActivity.startForResult(activity, 8543);
    }
}
