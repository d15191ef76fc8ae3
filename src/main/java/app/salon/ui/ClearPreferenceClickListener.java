package app.salon.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import ru.dalvetix.screens.MainActivity;

/**
 * Dismisses the old SMS module alert for good: the master's old-module flag is removed, so the
 * alert is not shown again on the next start.
 */
public class ClearPreferenceClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final SharedPreferences preferences;
    public final String key;

    public ClearPreferenceClickListener(MainActivity activity, SharedPreferences preferences, String key) {
        this.activity = activity;
        this.preferences = preferences;
        this.key = key;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        preferences.edit().remove(key).commit();
    }
}
