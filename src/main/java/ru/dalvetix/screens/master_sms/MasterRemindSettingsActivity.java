/*
 * Shows and changes the master's push reminder settings. It reads the master's SMS settings from
 * GlobalData and shows a two-position switch (off, or sent by Android) above a list of the active
 * push settings, and child screens add or edit entries. A mode change sends one putSmsSetting
 * request per active setting. A CountDownLatch counts the replies, so the final step runs only
 * once the last reply arrives: it stores a per-master enabled flag in shared preferences and
 * redraws. getReminderMode combines that flag with MasterReminderScheduler.hasPushSettings, and
 * refreshViews redraws the switch, the add button and the list from the current GlobalData state.
 */
package ru.dalvetix.screens.master_sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.master.sms.MasterReminderScheduler;
import app.master.sms.PushModeUpdateTask;
import app.master.sms.ReminderDeleteCallback;
import app.master.sms.ReminderSaveCallback;
import app.master.sms.SettingsLoadCallback;
import app.util.AppUtils;
import app.log.CrashLogger;

import app.db.ActiveQuery;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.model.SmsSettings;
import ru.dalvetix.screens.ImportContactsActivity;
import ru.dalvetix.screens.NewClientsSettingsActivity;
import ru.dalvetix.view.ToggleSelectionView;

public class MasterRemindSettingsActivity extends BaseActivity {

    /**
     * Re-read from GlobalData in onCreate and on every refreshViews call.
     */
    public SmsSettings masterSettings;
    /**
     * The result of getPushSettings(true); these are the entries drawn in templateList.
     */
    public SmsSettings activeSettings;

    public ToggleSelectionView smsSwitch;
    public LinearLayout templateList;
    public View addButton;
    public View notificationLayout;

    //******************************************************************************************************************
    // Library
    //******************************************************************************************************************
    public static void start(Activity activity) {
        ActiveQuery.startActivity(activity, MasterRemindSettingsActivity.class);
    }

    //******************************************************************************************************************
    // Override
    //******************************************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();
        setContentView(R.layout.activity_sms_settings_master);

        smsSwitch = findViewById(R.id.sms_switch);
        templateList = findViewById(R.id.sms_template_list);
        addButton = findViewById(R.id.add_notification);
        notificationLayout = findViewById(R.id.sms_notification_layout);

        setActionBarTitle(getString(R.string.profile_master_reminds));
        masterSettings = GlobalData.getInstance().getMaster().getSmsSettings();
        // With no SMS settings, onCreate returns before any listener is attached or any view is
        // filled, so the switch and the add button do nothing.
        if (masterSettings == null) return;

        smsSwitch.setListener(new ToggleSelectionView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ToggleSelectionView view, int index) {
                // Picking the position that already matches the stored mode does nothing. Index 0
                // turns every reminder off and index 1 sets the by-Android mode; any other index
                // is ignored.
                if (index == getReminderMode()) return;
                if (index == 0) disableReminders();
                else if (index == 1) applyReminderMode(1);
            }
        });
        // Mode 2 has no switch position, so on opening it is rewritten through
        // applyReminderMode(0), which clears both push flags on every active setting.
        if(getReminderMode() == 2) applyReminderMode(0);
        refreshViews();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 sends the result to case 1 of onActivityResult. The inactive
                // settings (getPushSettings(false)) are passed as choices, along with the current
                // switch position.
                AddReminderSettingActivity.start(
                        MasterRemindSettingsActivity.this,
                        masterSettings.getPushSettings(false),
                        SmsSetting.Target.master,
                        smsSwitch.getSelected(),
                        1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens leave the settings untouched.
        if (resultCode != RESULT_OK) return;

        SmsSetting selection;
        // Code 1 comes from the add button and code 2 from itemClickListener; code 3 only redraws.
        switch (requestCode) {
            case 1:
                // An OK result with no data only redraws.
                if (data == null) {
                    refreshViews();
                    break;
                }
                selection = data.getParcelableExtra(AddReminderSettingActivity.RESULT_SELECTION);
                // If the result has EXTRA_CAN_DELETE, the chosen setting is deleted on the server
                // by its period. Otherwise it is saved. Both callbacks get this activity.
                if (data.hasExtra(EditReminderActivity.EXTRA_CAN_DELETE)) {
                    CrashLogger.instance.log("MasterRemindSettings", "Global MasterRemindSettings changed");
                    RequestManager.getInstance().deleteCustomerSmsSetting(selection.period, new ReminderDeleteCallback(this, selection));
                } else {
                    CrashLogger.instance.log("MasterRemindSettings", "Global MasterRemindSettings changed");
                    RequestManager.getInstance().putSmsSetting(selection, new ReminderSaveCallback(this));
                }
                break;
            case 3:
                refreshViews();
                break;

            case 2:
                // The edited setting from EditReminderActivity is always saved, never deleted.
                selection = data.getParcelableExtra(EditReminderActivity.RESULT_SELECTION);
                CrashLogger.instance.log("MasterRemindSettings", "Global MasterRemindSettings changed");
                RequestManager.getInstance().putSmsSetting(selection, new ReminderSaveCallback(this));
                break;
        }
    }

    public void refreshViews() {
        // Skips the redraw once the screen is finishing or while no master is loaded.
        if (isFinishing() || GlobalData.getInstance().getMaster() == null) return;
        masterSettings = GlobalData.getInstance().getMaster().getSmsSettings();
        if (masterSettings == null) return;

        activeSettings = masterSettings.getPushSettings(true);
        updateSwitch();
        // The list section is hidden in mode 0. Reading the mode here can itself start
        // disableReminders (see getReminderMode).
        notificationLayout.setVisibility(getReminderMode() == 0 ? View.GONE : View.VISIBLE);
        // The add button hides only when every master setting is already active and
        // NewClientsSettingsActivity.loadEnabled is true. For example, 3 active of 3 with that
        // flag false still shows the button.
        addButton.setVisibility(activeSettings.size() == masterSettings.getMasterSettings().size() && NewClientsSettingsActivity.loadEnabled(this)
                ? View.GONE : View.VISIBLE);

        templateList.removeAllViews();
        for (SmsSetting setting : activeSettings) {
            View view = LayoutInflater.from(this).inflate(R.layout.list_item_sms_notification, templateList, false);
            ((TextView) view.findViewById(R.id.notification_name)).setText(setting.title);
            // The tag carries the setting so itemClickListener can hand it to the edit screen.
            view.setTag(setting);
            view.setOnClickListener(itemClickListener);
            // Each row is inserted at index 0, so the list shows activeSettings in reverse order.
            templateList.addView(view, 0);
        }
    }

    public final void updateSwitch() {
        // Only mode 1 maps to position 1; modes 0 and 2 both show position 0.
        smsSwitch.setSelected(getReminderMode() == 1 ? 1 : 0);
    }

    //******************************************************************************************************************
    // Logic
    //******************************************************************************************************************


    // All notifications has the same state
    public final void applyReminderMode(int state) {
        // Requests for the current mode are dropped before any network call.
        if (getReminderMode() == state) return;

        ArrayList<SmsSetting> pushNotifications = masterSettings.getPushSettings(true);
        // With no active push settings, PushModeUpdateTask does the change. It runs at once if the
        // master's settings are already loaded; otherwise a progress indicator is shown and the
        // settings are fetched first, with the task handed to SettingsLoadCallback.
        if (pushNotifications.isEmpty()) {
            if (masterSettings == null) {
                updateSwitch();
            } else {
                final PushModeUpdateTask updateTask = new PushModeUpdateTask(this, state);
                // local is true when the master's raw smsSettings field is null or empty, meaning
                // nothing has been loaded yet.
                boolean local = GlobalData.getInstance().getMaster().smsSettings == null || GlobalData.getInstance().getMaster().smsSettings.isEmpty();

                if (!local) {
                    updateTask.run();
                } else {
                    AppUtils.showProgress(false);
                    RequestManager.getInstance().getMasterSmsSettings(new SettingsLoadCallback(this, updateTask));
                }
            }
        } else {
            // One count per request. Each callback counts down and then calls runnable, which acts
            // only at zero, so the final step runs once. Example: with 3 settings and one failure,
            // the third reply finds count 0 and flags.enabled false, so it calls disableReminders.
            final CountDownLatch latch = new CountDownLatch(pushNotifications.size());
            // Shared by all callbacks; a single failure clears enabled for the final step.
            final ImportContactsActivity.Flags flags = new ImportContactsActivity.Flags();
            flags.enabled = true;

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if ( latch.getCount() != 0) return;
                    if (flags.enabled) {
                        saveNotificationsEnabled(true);
                        refreshViews();
                    } else disableReminders();
                }
            };

            for (SmsSetting setting : pushNotifications) {
                // State 1 sets is_send_push_by_android, state 2 sets enable_push, and state 0
                // clears both.
                setting.is_send_push_by_android = state == 1;
                setting.enable_push = state == 2;
                RequestManager.getInstance().putSmsSetting(setting, new Callback<SmsSetting>() {
                    @Override
                    public void success(SmsSetting smsSetting, Response response) {
                        latch.countDown();
                        runnable.run();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        latch.countDown();
                        flags.enabled = false;
                        runnable.run();
                    }
                });
            }
        }
    }

    public void disableReminders() {
        // The new-clients flag is cleared before any request is sent.
        NewClientsSettingsActivity.saveEnabled(this, false);
        final ImportContactsActivity.Flags flags = new ImportContactsActivity.Flags();
        flags.enabled = true;

        final ArrayList<SmsSetting> pushNotifications = masterSettings.getPushSettings(true);
        // With nothing active, only the preference flag is turned off.
        if (pushNotifications.isEmpty()) {
            saveNotificationsEnabled(false);
        } else {
            final CountDownLatch latch = new CountDownLatch(pushNotifications.size());

            final Runnable runnable = new Runnable() {
                public void run() {
                    // Here the countdown happens inside runnable, so the callbacks only call it.
                    latch.countDown();
                    if (latch.getCount() != 0) return;
                    // After any failure the preference keeps its old value and the switch is
                    // resynced to the stored mode. Only a full success writes false.
                    if (!flags.enabled) MasterRemindSettingsActivity.syncSwitch(MasterRemindSettingsActivity.this);
                    else saveNotificationsEnabled(false);
                    refreshViews();
                }
            };

            // One callback object is shared by every request in the loop below.
            final Callback<SmsSetting> callback = new Callback<SmsSetting>() {
                @Override
                public void success(SmsSetting setting, Response response) {
                    runnable.run();
                }

                @Override
                public void failure(RetrofitError error) {
                    flags.enabled = false;
                    runnable.run();
                }
            };

            for (SmsSetting setting : pushNotifications) {
                setting.is_send_push_by_android = false;
                setting.enable_push = false;
                RequestManager.getInstance().putSmsSetting(setting, callback);
            }
        }
    }

    public static boolean isNotificationsEnabled() {
        // Defaults to true when the flag was never written.
        return SalonApp.instance.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).
                getBoolean(getNotificationsPrefKey(), true);
    }

    public static String getNotificationsPrefKey() {
        // The key is suffixed with the master id so each master keeps its own flag. The bare
        // constant is used when no master is loaded.
        if (GlobalData.getInstance().getMaster() == null) {
            return SHARED_PREF_SMS_NOTIFICATIONS;
        }
        return ActiveQuery.builder(SHARED_PREF_SMS_NOTIFICATIONS)
                .append(GlobalData.getInstance().getMaster().id).toString();
    }

    public void saveNotificationsEnabled(boolean enabled) {
        // commit writes synchronously, so the next getReminderMode already reads the new value.
        getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).
                edit().putBoolean(getNotificationsPrefKey(), enabled).commit();
    }

    public static void syncSwitch(MasterRemindSettingsActivity activity) {
        activity.updateSwitch();
    }

    /**
     * Returns 0 whenever the preference is off, otherwise the value from hasPushSettings. A 0 from
     * there also calls disableReminders, so reading the mode can write preferences and send
     * requests.
     */
    public int getReminderMode() {
        if (!isNotificationsEnabled()) return 0;
        int state = MasterReminderScheduler.hasPushSettings(masterSettings);
        if (state == 0) disableReminders();
        return state;
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SmsSetting setting = (SmsSetting) view.getTag();
            // Request code 2 routes the edited setting to the save branch of onActivityResult.
            EditReminderActivity.start(MasterRemindSettingsActivity.this, setting, smsSwitch.getSelected(),
                        2);
        }
    };

    /**
     * Base preference key, suffixed per master by getNotificationsPrefKey.
     */
    public static final String SHARED_PREF_SMS_NOTIFICATIONS = "SHARED_PREF_SMS_NOTIFICATIONS";

}
